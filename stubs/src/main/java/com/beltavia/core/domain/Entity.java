// Stand-in for the maker's domain-model engine: an entity of a repository.
package com.beltavia.core.domain;

import com.beltavia.core.datamodel.ScopeId;

public interface Entity {
    ScopeId adjustScopeId(ScopeId scope);
}

// Stand-in for the maker's domain-model engine: an entity holding a collection of elements.
package com.beltavia.core.domain;

import com.beltavia.core.datamodel.ScopeId;

public interface CollectionEntity extends Entity {
    ScopeId adjustElementScopeId(ScopeId scope);
}

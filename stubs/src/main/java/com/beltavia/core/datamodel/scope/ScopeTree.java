// Stand-in for the maker's domain-model engine: a tree of scopes that resolves scope ids.
package com.beltavia.core.datamodel.scope;

import com.beltavia.core.datamodel.ScopeId;

public interface ScopeTree {
    ScopeId resolveScopeId(String path);
}

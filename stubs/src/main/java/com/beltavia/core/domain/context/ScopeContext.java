// Stand-in for the maker's domain-model engine: a context in one scope of a scope tree.
package com.beltavia.core.domain.context;

import com.beltavia.core.datamodel.ScopeId;

public interface ScopeContext {

    Object getTree();

    ScopeId getScopeId();

    ScopeContext withScopeId(ScopeId scopeId);
}

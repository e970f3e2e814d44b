// Stand-in for the maker's domain-model engine: a scope key naming one entity in one scope.
package com.beltavia.core.datamodel.scope;

import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.core.datamodel.ScopeKey;

import java.util.Objects;

public class EntityScopeKey implements ScopeKey {
    private final ScopeId scopeId;
    private final String entityId;

    public EntityScopeKey(ScopeId scopeId, String entityId) {
        this.scopeId = scopeId;
        this.entityId = entityId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityScopeKey && Objects.equals(scopeId, ((EntityScopeKey) o).scopeId)
                && Objects.equals(entityId, ((EntityScopeKey) o).entityId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scopeId, entityId);
    }
}

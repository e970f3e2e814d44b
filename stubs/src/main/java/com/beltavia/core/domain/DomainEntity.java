// Stand-in for the maker's domain-model engine: an entity of a domain model, found by path.
package com.beltavia.core.domain;

import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.core.domain.constraint.Constraints;
import com.beltavia.core.domain.context.DomainContext;

import java.util.function.Predicate;

public abstract class DomainEntity implements Entity {
    private final String path;
    private final Constraints constraints;
    private String arrayPath;
    private Predicate<DomainContext> activeCondition;
    private Predicate<DomainContext> enabledCondition;

    protected DomainEntity(String path, Constraints constraints) {
        this.path = path;
        this.constraints = constraints;
    }

    public String getPath() {
        return path;
    }

    public Constraints getConstraints() {
        return constraints;
    }

    /** path of the nearest enclosing array entity, whose elements hold this entity; null at the root */
    public String getArrayPath() {
        return arrayPath;
    }

    void setArrayPath(String arrayPath) {
        this.arrayPath = arrayPath;
    }

    public void setActiveCondition(Predicate<DomainContext> activeCondition) {
        this.activeCondition = activeCondition;
    }

    public void setEnabledCondition(Predicate<DomainContext> enabledCondition) {
        this.enabledCondition = enabledCondition;
    }

    public boolean isActive(DomainContext context) {
        return activeCondition == null || activeCondition.test(context);
    }

    public boolean isEnabled(DomainContext context) {
        return enabledCondition == null || enabledCondition.test(context);
    }

    /** the scope holding this entity's data: the given scope or the enclosing element of this entity's array */
    public ElementScope adjustScopeId(ScopeId scopeId) {
        ElementScope scope = (ElementScope) scopeId;
        for (ElementScope s = scope; s != null; s = s.getParent()) {
            if (arrayPath == null ? s.getParent() == null : arrayPath.equals(s.getArrayPath())) {
                return s;
            }
        }
        return scope;
    }
}

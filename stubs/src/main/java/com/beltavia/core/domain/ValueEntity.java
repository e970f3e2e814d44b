// Stand-in for the maker's domain-model engine: a value entity, stored or calculated, with override.
package com.beltavia.core.domain;

import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.constraint.Constraints;
import com.beltavia.core.domain.context.DomainContext;

import java.math.BigDecimal;
import java.util.function.Function;

public class ValueEntity extends DomainEntity {
    private static final String OVERRIDDEN = "overridden";

    private final ValueType type;
    private Function<DomainContext, Object> calculation;

    public ValueEntity(String path, ValueType type, Constraints constraints) {
        super(path, constraints);
        this.type = type;
    }

    public void setCalculation(Function<DomainContext, Object> calculation) {
        this.calculation = calculation;
    }

    public ValueType getType() {
        return type;
    }

    public Object getValue(DomainContext context) {
        return getValue(context, null);
    }

    public Object getValue(DomainContext context, String layer) {
        ElementScope scope = adjustScopeId(context.getScope());
        if (layer == null && calculation != null && !isOverridden(context)) {
            return calculation.apply(context.withScope(scope));
        }
        return context.getDataModel().getValue(scope, getPath(), layer);
    }

    public boolean isCalculated(DomainContext context) {
        return calculation != null;
    }

    public boolean isOverridden(DomainContext context) {
        return Boolean.TRUE.equals(context.getDataModel().getValue(adjustScopeId(context.getScope()), getPath(), OVERRIDDEN));
    }

    public void updateValue(DomainContext context, Object value, UpdateSource source) {
        if (type == ValueType.NUMBER && value instanceof String) {
            value = new BigDecimal((String) value);
        }
        ElementScope scope = adjustScopeId(context.getScope());
        if (calculation != null) {
            context.getDataModel().setValue(scope, getPath(), OVERRIDDEN, Boolean.TRUE);
        }
        context.getDataModel().setValue(scope, getPath(), null, value);
    }

    public void updateOverrideState(DomainContext context, boolean overridden, UpdateSource source) {
        ElementScope scope = adjustScopeId(context.getScope());
        context.getDataModel().setValue(scope, getPath(), OVERRIDDEN, overridden ? Boolean.TRUE : null);
        if (!overridden) {
            context.getDataModel().setValue(scope, getPath(), null, null);
        }
    }
}

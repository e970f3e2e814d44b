// Stand-in for the maker's domain-model engine: a named constraint value of a consistency case.
package com.beltavia.core.datamodel;

public class ConstraintValue {
    private final String name;
    private final Object value;

    public ConstraintValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}

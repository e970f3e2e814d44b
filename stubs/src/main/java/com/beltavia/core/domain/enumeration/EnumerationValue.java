// Stand-in for the maker's domain-model engine: one value of an enumeration.
package com.beltavia.core.domain.enumeration;

public class EnumerationValue {
    private final Object value;

    public EnumerationValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}

// Stand-in for the maker's domain-model engine: one value of an enumeration.
package com.beltavia.core.domain.enumeration;

public class EnumerationValue {
    private final Object value;
    private String text;

    public EnumerationValue(Object value) {
        this.value = value;
    }

    public EnumerationValue(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    public Object getValue() {
        return value;
    }

    /** the text a dynamic enumeration gives this value */
    public String getText() {
        return text;
    }
}

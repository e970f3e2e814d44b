// Stand-in for the maker's domain-model engine: what a data model knows of one element scope (array name, position).
package com.beltavia.core.datamodel;

public class ElementScopeData {
    private final boolean defined;
    private final String name;
    private final Object value;

    public ElementScopeData(boolean defined, String name, Object value) {
        this.defined = defined;
        this.name = name;
        this.value = value;
    }

    public boolean isDefined() {
        return defined;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}

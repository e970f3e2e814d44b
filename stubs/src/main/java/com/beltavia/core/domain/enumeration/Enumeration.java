// Stand-in for the maker's domain-model engine: a named list of enumeration values.
package com.beltavia.core.domain.enumeration;

import java.util.Arrays;
import java.util.List;

public class Enumeration {
    private final String id;
    private final List<EnumerationValue> values;

    public Enumeration(String id, EnumerationValue... values) {
        this.id = id;
        this.values = Arrays.asList(values);
    }

    public String getId() {
        return id;
    }

    public List<EnumerationValue> getValues() {
        return values;
    }
}

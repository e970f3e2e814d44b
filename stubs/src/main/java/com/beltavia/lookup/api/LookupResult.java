// Stand-in for the maker's lookup library: one value a provider found.
package com.beltavia.lookup.api;

public class LookupResult {
    private final String value;

    public LookupResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

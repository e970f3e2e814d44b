// Stand-in for the maker's domain-model engine: a data model above the domain model's upgrade level.
package com.beltavia.core.domain;

public class DataModelVersionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DataModelVersionException(String message) {
        super(message);
    }
}

// Stand-in for the maker's domain-model engine: a data model below the domain model's upgrade level.
package com.beltavia.core.domain;

public class UpgradeRequiredException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UpgradeRequiredException(String message) {
        super(message);
    }
}

// Stand-in for the maker's module API: an import refused because its item is already there.
package com.beltavia.module.domain.api;

public class DuplicateItemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DuplicateItemException(String message) {
        super(message);
    }
}

// Stand-in for the maker's module API: data that cannot be imported.
package com.beltavia.module.domain.api;

public class ImportDataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ImportDataException(String message) {
        super(message);
    }
}

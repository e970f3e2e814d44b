// Stand-in for the maker's domain-model engine: an error of the domain model with its code.
package com.beltavia.core.domain;

public class DomainException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public enum ErrorCode {
        INVALID_DOMAIN_PATH, INVALID_SCOPE_ID, INVALID_ENTITY_TYPE, UNKNOWN_DOMAIN_MODEL, UNKNOWN_DATA_MODEL, UNKNOWN_TEMPLATE, UNKNOWN_ALGORITHM
    }

    private final ErrorCode errorCode;

    public DomainException(ErrorCode errorCode, String message, Object... args) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

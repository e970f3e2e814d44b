package com.beltavia.taxcloud.session.exception;

/**
 * The data model could not be raised to the upgrade level of its domain model.
 */
public class UpgradeFailedException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked; carries only a message, no cause.
     */
    public UpgradeFailedException(String message)
    {
        super(message);
    }
}

package com.beltavia.taxcloud.export.signing;

/**
 * 
 * An exception thrown when an error occurs during the export process.
 *
 */
public class ExportException extends RuntimeException {
	/**
	 * Serialization version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 *
	 * @param	message	String with the error information
	 * @param	cause	exception which caused the process to fail
	 */
	public ExportException(final String message, Throwable cause) {
		// Unchecked, and keeps the cause so the underlying failure shows in the stack trace.
		super(message, cause);
	}
	
	/**
	 * Constructor.
	 *
	 * @param	message	String with the error information
	 */
	public ExportException(final String message) {
		// For failures that have no underlying exception.
		super(message);
	}
}

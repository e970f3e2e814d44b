package com.beltavia.taxcloud.export.signing;

/**
 * 
 * An exception thrown when an error occurs during the signature verification process.
 *
 */
public class SignatureVerificationException extends Exception {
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
	public SignatureVerificationException(final String message, Throwable cause) {
		// Checked, unlike ExportException, so callers of verify must handle it. The cause is kept.
		super(message, cause);
	}
	
	/**
	 * Constructor.
	 *
	 * @param	message	String with the error information
	 */
	public SignatureVerificationException(final String message) {
		// For failures that have no underlying exception.
		super(message);
	}
}

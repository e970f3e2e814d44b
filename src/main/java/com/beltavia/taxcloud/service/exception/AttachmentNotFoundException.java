package com.beltavia.taxcloud.service.exception;

/** something asked for is not there */
public class AttachmentNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it; carries only a message.
	 */
	public AttachmentNotFoundException(String message) {
		super(message);
	}
}

package com.beltavia.taxcloud.service.exception;

/** carries a text identifier of the reference */
public class ReferenceException extends RuntimeException {
	
	private final String reference;

	/**
	 * Only the reference is stored, so getMessage() returns null.
	 */
	public ReferenceException(String reference) {
		this.reference = reference;
	}

	public String getReference() {
		return reference;
	}


}

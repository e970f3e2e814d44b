/*
 * Validation failure; the index constructor stores the index as the single argument, and the
 * no-arg constructor leaves the message null.
 */
package com.beltavia.taxcloud.service.exception;

public class ValidationException extends ArgsException {

	public ValidationException() {
		super(null);
	}
	
	public ValidationException(String msg) {
		super(msg);
	}
	
	public ValidationException(String msg, int index) {
		super(msg, Integer.valueOf(index));
	}
	
}

/*
 * Unchecked exception whose message is the given text.
 */
package com.beltavia.taxcloud.service.exception;

public class AccessException extends RuntimeException {

	public AccessException(String txt) {
		super(txt);
	}
	
}

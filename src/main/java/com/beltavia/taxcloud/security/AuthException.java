/*
 * Unchecked exception that may be thrown with or without a message.
 */
package com.beltavia.taxcloud.security;

public class AuthException extends RuntimeException {
	public AuthException() {
	}
	
	public AuthException(String message) {
		super(message);
	}
}

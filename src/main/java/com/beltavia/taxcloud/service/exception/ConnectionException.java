/*
 * Unchecked exception with a message and an optional cause.
 */
package com.beltavia.taxcloud.service.exception;

public class ConnectionException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	public ConnectionException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public ConnectionException(String msg) {
		super(msg);
	}
	
}

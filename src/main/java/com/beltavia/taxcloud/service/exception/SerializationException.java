/*
 * Unchecked wrapper that carries a message and the throwable that caused it.
 */
package com.beltavia.taxcloud.service.exception;

public class SerializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SerializationException(String msg, Throwable e) {
		super(msg, e);
	}

}

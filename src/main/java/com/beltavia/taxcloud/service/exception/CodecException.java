/*
 * Unchecked wrapper that keeps a message and its causing throwable.
 */
package com.beltavia.taxcloud.service.exception;

public class CodecException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CodecException(String msg, Throwable e) {
		super(msg, e);
	}

}

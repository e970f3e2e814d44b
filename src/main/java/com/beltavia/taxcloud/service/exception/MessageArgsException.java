/*
 * Makes the exception the cause, and the argument array stays empty.
 */
package com.beltavia.taxcloud.service.exception;

public class MessageArgsException extends ArgsException {

	private static final long serialVersionUID = 1L;

	public MessageArgsException(String msg, Throwable e) {
		super(msg, e);
	}
	
}

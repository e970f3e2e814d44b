/*
 * Passes the message, the optional cause and the caller's argument array straight to
 * ArgsException.
 */
package com.beltavia.taxcloud.service.exception;

public class TemplateException extends ArgsException {

	private static final long serialVersionUID = 1L;

	public TemplateException(String msg, Throwable e, Object... args) {
		super(msg, e, args);
	}
	
	public TemplateException(String msg, Object... args) {
		super(msg, args);
	}
	
}

/*
 * An ArgsException that never carries message arguments; the args array is always empty.
 */
package com.beltavia.taxcloud.service.exception;

public class ResourceException extends ArgsException {

	private static final long serialVersionUID = 1L;

	public ResourceException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public ResourceException(String msg) {
		super(msg);
	}

	public ResourceException(Throwable e) {
		// The message is null here and only the cause is kept.
		super(null, e);
	}
	
}

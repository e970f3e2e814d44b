/*
 * Base unchecked exception that keeps an array of message arguments next to the message and an
 * optional cause. getArgs returns the stored array itself, so changes made through it are visible
 * to other callers.
 */
package com.beltavia.taxcloud.service.exception;

/** exception carrying message arguments */
public class ArgsException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private Object[] args; 
	
	public Object[] getArgs() {
		return args;
	}

	/**
	 * A Throwable second argument binds to this constructor, which makes it the cause and not an
	 * argument.
	 */
	public ArgsException(String msg, Throwable cause, Object... args) {
		super(msg, cause);
		this.args = args;
	}
	
	public ArgsException(String msg, Object... args) {
		super(msg);
		this.args = args;
	}

}

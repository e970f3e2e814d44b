/*
 * An ArgsException with no arguments; the default message is "Token in use".
 */
package com.beltavia.taxcloud.service.exception;

public class TokenInUseException extends ArgsException {

	private static final long serialVersionUID = 1L;
	
	public TokenInUseException() {
		super("Token in use");
	}
	
	public TokenInUseException(String msg) {
		super(msg);
	}
	
}

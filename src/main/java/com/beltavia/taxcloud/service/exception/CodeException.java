/*
 * Unchecked exception carrying only a code; its message stays null.
 */
package com.beltavia.taxcloud.service.exception;

public class CodeException extends RuntimeException {
	
	private final String code;

	public CodeException(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}


}

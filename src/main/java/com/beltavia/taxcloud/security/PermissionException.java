/*
 * Unchecked exception whose only constructor requires a message.
 */
package com.beltavia.taxcloud.security;

public class PermissionException extends RuntimeException {
	public PermissionException(String message) {
		super(message);
	}
}

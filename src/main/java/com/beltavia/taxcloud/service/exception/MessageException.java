/*
 * Unchecked exception whose message is the given key.
 */
package com.beltavia.taxcloud.service.exception;

public class MessageException extends RuntimeException {

	public MessageException(String key) {
		super(key);
	}
	
}

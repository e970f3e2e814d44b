package com.beltavia.taxcloud.service.exception;

/** the service can't take the request now */
public class ServiceBusyException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/**
	 * Unchecked; carries only a message, no cause.
	 */
	public ServiceBusyException(String message) {
		super(message);
	}
}

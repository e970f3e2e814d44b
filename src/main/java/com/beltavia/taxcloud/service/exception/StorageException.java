package com.beltavia.taxcloud.service.exception;

/** exception class for wrapping persistence layer exceptions */
public class StorageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps e as the cause so its stack trace stays reachable.
	 */
	public StorageException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public StorageException(String msg) {
		super(msg);
	}
	
}

package com.beltavia.taxcloud.service.exception;

public class AttachmentNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AttachmentNotFoundException(String msg) {
		super(msg);
	}

}

package com.beltavia.taxcloud.service.exception;

/** for exceptions without argument information */
public class PlainArgsException extends ArgsException {
	
	/**
	 * getArgs() returns an empty array here.
	 */
	public PlainArgsException(String msg) {
		super(msg);
	}

}

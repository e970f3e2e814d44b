/*
 * Signals a data model limit; the int constructor stores the limit as the single argument.
 */
package com.beltavia.taxcloud.service.exception;

public class MaxDatamodelsException extends ArgsException {
	
	public MaxDatamodelsException(int max) {
		// A max of 5 gives "Max datamodels allowed: 5", a null cause and args [5].
		super("Max datamodels allowed: " + max, null, max);
	}
	
	public MaxDatamodelsException(String txt) {
		super(txt);
	}

}

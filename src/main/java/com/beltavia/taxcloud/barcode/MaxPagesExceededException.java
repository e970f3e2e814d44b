package com.beltavia.taxcloud.barcode;

/**
 * Exception to indicate that the number of pages to scan for were exceeded.
 */
public class MaxPagesExceededException extends RuntimeException {

	/**
	 * Unchecked, so methods can throw it without declaring it.
	 */
	public MaxPagesExceededException(String message) {
		super(message);
	}
}

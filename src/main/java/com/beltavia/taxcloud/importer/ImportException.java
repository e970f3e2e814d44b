/*
 * Unchecked failure for import and signature problems, with or without a cause.
 */
package com.beltavia.taxcloud.importer;

public class ImportException extends RuntimeException {

	public ImportException(String message, Throwable e) {
		super(message, e);
	}

	public ImportException(String message) {
		super(message);
	}

}

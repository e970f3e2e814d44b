package com.beltavia.taxcloud.importer;

public class ImportException extends RuntimeException {

	public ImportException(String string, Throwable e) {
		super(string, e);
	}

	public ImportException(String string) {
		super(string);
	}

}

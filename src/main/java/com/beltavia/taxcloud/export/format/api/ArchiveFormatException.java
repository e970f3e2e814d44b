package com.beltavia.taxcloud.export.format.api;

import com.beltavia.taxcloud.export.signing.ExportException;

/**
 * An archive that lacks a part its format requires.
 */
public class ArchiveFormatException extends ExportException {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message. No cause is chained.
	 */
	public ArchiveFormatException(final String message) {
		super(message);
	}
}

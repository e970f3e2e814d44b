/*
 * Unchecked error for an upload over the size limit; it keeps both byte counts for callers and
 * also puts them into its message.
 */
package com.beltavia.taxcloud.service.exception;

/** an uploaded file is larger than allowed */
public class FileTooLargeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final long maxSize;
	private final long size;

	public FileTooLargeException(long maxSize, long size) {
		// For example, maxSize 1048576 and size 1048577 give "File of 1048577 bytes is larger than
		// 1048576 bytes".
		super("File of " + size + " bytes is larger than " + maxSize + " bytes");
		this.maxSize = maxSize;
		this.size = size;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public long getSize() {
		return size;
	}
}

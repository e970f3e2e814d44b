/*
 * Holds the merged payload of one file read from PDF417 barcodes, keyed by its file id. The
 * constructor stores the given array reference and getContent returns that same array.
 */
package com.beltavia.taxcloud.barcode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Barcode content that is extracted from a pdf417 barcode.
 */
public class BarcodeContent {

	private static final Logger log = LoggerFactory.getLogger(BarcodeContent.class);

	private String fileId;
	private byte[] content;

	public BarcodeContent(String fileId, byte[] content) {
		this.fileId = fileId;
		this.content = content;
	}

	/** Return fileId. */
	public String getFileId() {
		return fileId;
	}

	/** Return content. */
	public byte[] getContent() {
		return content;
	}

	@Override
	public String toString() {
		// Reports only the byte count, or "null" when content is null, so large payloads do not
		// flood logs.
		return "BarcodeContent [fileId=" + fileId + ", byteCount=" + ((content == null) ? "null" : content.length) + "]";
	}
}

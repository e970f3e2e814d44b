/*
 * Holds one decoded PDF417 barcode: the file id, the segment's index, the total segment count and
 * its raw bytes. PdfBarcodeReader groups these by file id and concatenates their data in index
 * order once indices 0 to segmentCount - 1 are all present.
 */
package com.beltavia.taxcloud.barcode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data structure to hold information of a pdf417 barcode segment.
 */
class BarcodePDF417Segment {

	private static final Logger log = LoggerFactory.getLogger(BarcodePDF417Segment.class);

	private String fileId;
	private int segmentIndex;
	private int segmentCount;
	private byte[] data;

	public BarcodePDF417Segment(String fileId, int segmentIndex, int segmentCount, byte[] data) {
		this.fileId = fileId;
		this.segmentIndex = segmentIndex;
		this.segmentCount = segmentCount;
		this.data = data;
	}

	/** Return fileId. */
	public String getFileId() {
		return fileId;
	}

	/** Return segmentIndex. */
	public int getSegmentIndex() {
		return segmentIndex;
	}

	/** Return segmentCount. */
	public int getSegmentCount() {
		return segmentCount;
	}

	/** Return data. */
	public byte[] getData() {
		return data;
	}

	@Override
	public String toString() {
		// Prints the byte count instead of the data, or "null" when data is null.
		return "BarcodePDF417Segment [fileId=" + fileId + ", segmentIndex=" + segmentIndex + ", segmentCount=" + segmentCount + ", byteCount="
				+ ((data == null) ? "null" : data.length) + "]";
	}
}

/*
 * Holds what is known of one scanner job as plain fields with getters and setters, without checks
 * or derived values; PdfScannerService.getJobInfo returns this type.
 */
package com.beltavia.taxcloud.service.api.model;

import java.util.Date;

/** what is known of a scanner job */
public class ScanJobInfo {

	private String id;
	private String fileName;
	private String status;
	private Date createdAt;
	/**
	 * Primitive, so it reads 0 until set, never null.
	 */
	private int pageCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * The Date is stored and handed back as the same object, so a change made through either
	 * reference shows up here too.
	 */
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}

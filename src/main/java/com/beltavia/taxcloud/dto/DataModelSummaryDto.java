/*
 * Summarizes one data model for a listing: id and model name, who created it and when, its last
 * change, a summary text, free meta data, and submission figures with the count and the times of
 * the last submission, last receipt and official print. It only stores values; nothing derives the
 * count or any timestamp from another field.
 */
package com.beltavia.taxcloud.dto;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class DataModelSummaryDto {

	private UUID id;
	private String model;
	/**
	 * All Date fields are mutable and shared with callers through the getters and setters, never
	 * copied.
	 */
	private Date createdAt;
	private String createdBy;
	private Date lastModified;
	private String summary;
	/**
	 * Values are untyped Objects and the map is kept by reference, so changes through the returned
	 * map show in this summary.
	 */
	private Map<String, Object> metaData;
	/**
	 * Primitive, so a model with no recorded submissions reads 0.
	 */
	private int submissionCount;
	/**
	 * The three timestamps stay null until set, and none is checked against submissionCount or
	 * against each other.
	 */
	private Date lastSubmissionTimestamp;
	private Date lastReceiptTimestamp;
	private Date officialPrintTimestamp;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Map<String, Object> getMetaData() {
		return metaData;
	}

	public void setMetaData(Map<String, Object> metaData) {
		this.metaData = metaData;
	}

	public int getSubmissionCount() {
		return submissionCount;
	}

	public void setSubmissionCount(int submissionCount) {
		this.submissionCount = submissionCount;
	}

	public Date getLastSubmissionTimestamp() {
		return lastSubmissionTimestamp;
	}

	public void setLastSubmissionTimestamp(Date lastSubmissionTimestamp) {
		this.lastSubmissionTimestamp = lastSubmissionTimestamp;
	}

	public Date getLastReceiptTimestamp() {
		return lastReceiptTimestamp;
	}

	public void setLastReceiptTimestamp(Date lastReceiptTimestamp) {
		this.lastReceiptTimestamp = lastReceiptTimestamp;
	}

	public Date getOfficialPrintTimestamp() {
		return officialPrintTimestamp;
	}

	public void setOfficialPrintTimestamp(Date officialPrintTimestamp) {
		this.officialPrintTimestamp = officialPrintTimestamp;
	}
}

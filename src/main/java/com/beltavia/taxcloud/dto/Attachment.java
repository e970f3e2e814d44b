/*
 * Holds the state of one attachment in a data model: where it sits (element scope, anchor, field
 * and extra codes, topic, subtopic, form name), the ids of its original, thumbnail and thumbnail
 * job, file metadata and digests, the outcome of processing, its status flags and an optional
 * snapshare transfer. Every field is a plain value passed in through a setter or read through a
 * getter; the class computes nothing and links no field to another.
 */
package com.beltavia.taxcloud.dto;

import java.util.Date;

/** an attachment held in a data model */
public class Attachment {

	private String elementScope;
	/**
	 * The uuid fields are plain Strings, so nothing here checks that they parse as UUIDs or that
	 * they differ.
	 */
	private String uuid;
	private String uuidOriginal;
	private String uuidThumbnail;
	private String uuidThumbnailJob;
	/**
	 * A string like AnchorInfo's identifier, which AnchorMapper builds by calling toString on the
	 * core anchor's identifier.
	 */
	private String anchorIdentifier;
	private String fieldCode;
	private String extraCode;
	/**
	 * topic, subtopic and formName repeat the same three fields that AnchorInfo carries for an
	 * anchor.
	 */
	private String topic;
	private String subtopic;
	private String formName;
	private String marker;
	private String controlId;
	private String fileName;
	/**
	 * Both dates are mutable java.util.Date objects handed out and kept by reference, so a caller
	 * that changes a returned date changes this attachment.
	 */
	private Date fileDate;
	private Date createdOn;
	private String comment;
	/**
	 * Both digests are stored as whatever strings the setters receive; no length or encoding is
	 * checked.
	 */
	private String digestMd5;
	private String digestSha;
	/**
	 * A long, so sizes past the int range fit; an unset size reads as 0.
	 */
	private long fileSize;
	/**
	 * Primitive, so 0 shows both an unset count and a file with no pages.
	 */
	private int pageCount;
	/**
	 * errorMessage and failed are set separately; setting a message does not set failed, nor the
	 * reverse.
	 */
	private String errorMessage;
	private boolean failed;
	private String pdfBlobKey;
	/**
	 * removed and active are independent flags, and nothing here rules out both being true.
	 */
	private boolean removed;
	private boolean active;
	/**
	 * Primitive, so an attachment whose thumbnail state was never recorded reads as not ready.
	 */
	private boolean thumbnailReady;
	private String snapshareId;
	/**
	 * Set apart from snapshareId; nothing checks that the two are set together.
	 */
	private Date snapshareValidUntil;

	public String getElementScope() {
		return elementScope;
	}

	public void setElementScope(String elementScope) {
		this.elementScope = elementScope;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuidOriginal() {
		return uuidOriginal;
	}

	public void setUuidOriginal(String uuidOriginal) {
		this.uuidOriginal = uuidOriginal;
	}

	public String getUuidThumbnail() {
		return uuidThumbnail;
	}

	public void setUuidThumbnail(String uuidThumbnail) {
		this.uuidThumbnail = uuidThumbnail;
	}

	public String getUuidThumbnailJob() {
		return uuidThumbnailJob;
	}

	public void setUuidThumbnailJob(String uuidThumbnailJob) {
		this.uuidThumbnailJob = uuidThumbnailJob;
	}

	public String getAnchorIdentifier() {
		return anchorIdentifier;
	}

	public void setAnchorIdentifier(String anchorIdentifier) {
		this.anchorIdentifier = anchorIdentifier;
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}

	public String getExtraCode() {
		return extraCode;
	}

	public void setExtraCode(String extraCode) {
		this.extraCode = extraCode;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getSubtopic() {
		return subtopic;
	}

	public void setSubtopic(String subtopic) {
		this.subtopic = subtopic;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getMarker() {
		return marker;
	}

	public void setMarker(String marker) {
		this.marker = marker;
	}

	public String getControlId() {
		return controlId;
	}

	public void setControlId(String controlId) {
		this.controlId = controlId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getFileDate() {
		// Returns the stored instance itself, not a copy.
		return fileDate;
	}

	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDigestMd5() {
		return digestMd5;
	}

	public void setDigestMd5(String digestMd5) {
		this.digestMd5 = digestMd5;
	}

	public String getDigestSha() {
		return digestSha;
	}

	public void setDigestSha(String digestSha) {
		this.digestSha = digestSha;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	/** the blob of the file as PDF, when the thumbnail job made one */
	public String getPdfBlobKey() {
		return pdfBlobKey;
	}

	public void setPdfBlobKey(String pdfBlobKey) {
		this.pdfBlobKey = pdfBlobKey;
	}

	public boolean isRemoved() {
		return removed;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isThumbnailReady() {
		return thumbnailReady;
	}

	public void setThumbnailReady(boolean thumbnailReady) {
		this.thumbnailReady = thumbnailReady;
	}

	/** an open snapshare transfer listed with the attachments */
	public String getSnapshareId() {
		return snapshareId;
	}

	public void setSnapshareId(String snapshareId) {
		this.snapshareId = snapshareId;
	}

	public Date getSnapshareValidUntil() {
		return snapshareValidUntil;
	}

	public void setSnapshareValidUntil(Date snapshareValidUntil) {
		this.snapshareValidUntil = snapshareValidUntil;
	}
}

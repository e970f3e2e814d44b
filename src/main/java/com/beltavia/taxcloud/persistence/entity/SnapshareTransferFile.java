/*
 * Maps one row of Snapshare_Transfer_File: one file of a transfer, found by the transfer's request
 * id, with its status, storage bucket and blob key, a thumbnail job id and an error message.
 */
package com.beltavia.taxcloud.persistence.entity;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** a file of a snapshare transfer */
@Entity(name = "SnapshareTransferFile")
@Table(name = "Snapshare_Transfer_File")
public class SnapshareTransferFile {

	@Id
	@Column(columnDefinition = "uuid")
	private UUID id;

	/**
	 * A plain string column, not a JPA relation, so several file rows may share one request id.
	 */
	@Column(name = "request_id")
	private String requestId;

	/**
	 * Free text; no enum limits the values here.
	 */
	private String status;

	@Column(name = "blob_key")
	private String blobKey;

	/**
	 * Together with blobKey, names where the file is stored.
	 */
	private String bucket;

	@Column(name = "thumbnail_job_id")
	private String thumbnailJobId;

	@Column(name = "error_message")
	private String errorMessage;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBlobKey() {
		return blobKey;
	}

	public void setBlobKey(String blobKey) {
		this.blobKey = blobKey;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getThumbnailJobId() {
		return thumbnailJobId;
	}

	public void setThumbnailJobId(String thumbnailJobId) {
		this.thumbnailJobId = thumbnailJobId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}

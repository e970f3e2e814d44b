/*
 * Maps one row of Snapshare_Transfer: a transfer bound to a data model, with its request id,
 * metadata, reference, transfer id, comment, validity window and upload URL. Three extra getters
 * give other names to stored fields: getRef returns reference, getSnapshareId returns transferId,
 * and getExpiresAt returns validUntil. Title and fileKey have getters but no setters, so their
 * values come only from the persistence provider when a row is loaded.
 */
package com.beltavia.taxcloud.persistence.entity;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** a transfer of files from a phone to a data model */
@Entity(name = "SnapshareTransfer")
@Table(name = "Snapshare_Transfer")
public class SnapshareTransfer {

	@Id
	@Column(columnDefinition = "uuid")
	private UUID id;

	@Column(name = "data_model_id", columnDefinition = "uuid")
	private UUID dataModelId;

	/**
	 * A plain string, also present on SnapshareTransferFile; nothing in these mappings declares a
	 * join between the two.
	 */
	@Column(name = "request_id")
	private String requestId;

	@Column(name = "metadata", length = 100000)
	private String metadata;

	private String reference;

	@Column(name = "transfer_id")
	private String transferId;

	private String comment;

	/**
	 * Set independently; no check here keeps validFrom before validUntil.
	 */
	@Column(name = "valid_from")
	@Temporal(TemporalType.TIMESTAMP)
	private Date validFrom;

	@Column(name = "valid_until")
	@Temporal(TemporalType.TIMESTAMP)
	private Date validUntil;

	@Column(name = "upload_url")
	private String uploadUrl;

	private String title;

	private String fileKey;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public UUID getDataModelId() {
		return dataModelId;
	}

	public void setDataModelId(UUID dataModelId) {
		this.dataModelId = dataModelId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getTransferId() {
		return transferId;
	}

	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getRef() {
		return reference;
	}

	public String getSnapshareId() {
		return transferId;
	}

	public Date getExpiresAt() {
		return validUntil;
	}

	public String getTitle() {
		return title;
	}

	public String getFileKey() {
		return fileKey;
	}
}

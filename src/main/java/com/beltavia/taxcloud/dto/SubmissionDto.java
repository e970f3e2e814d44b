/*
 * Holds one submission of a data model: identity, status with its text, a flag, submitter, primary
 * and secondary keys, type, receipt and submission times, the data model id, category, version,
 * file name, format, document name and meta data. A second group of fields serves the export. All
 * values are stored as given and none is derived from another.
 */
package com.beltavia.taxcloud.dto;

import java.util.Date;
import java.util.Map;

public class SubmissionDto {

	private String id;
	/**
	 * status and statusText are set separately; nothing keeps the text in line with the status.
	 */
	private String status;
	/**
	 * Primitive, false until set; the class gives it no further meaning.
	 */
	private boolean flag;
	private String submitterId;
	/**
	 * primaryKey and secondaryKey are opaque strings here, and no format or uniqueness is checked.
	 */
	private String primaryKey;
	private String secondaryKey;
	private String type;
	/**
	 * receiptTimestamp and submissionTimestamp are independent; no order between them is enforced,
	 * and either may be null.
	 */
	private Date receiptTimestamp;
	/**
	 * A String here, while DataModelSummaryDto and DataModelFilter hold a data model id as a UUID,
	 * so any conversion happens outside this class.
	 */
	private String dataModelId;
	private String statusText;
	private String category;
	/**
	 * Only a string setter exists here, unlike HeaderDto, which also accepts an int version.
	 */
	private String version;
	private Date submissionTimestamp;
	private String fileName;
	private String format;
	private String documentName;
	/**
	 * Kept by reference, so changes through the returned map show in this submission.
	 */
	private Map<String, Object> metaData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getSubmitterId() {
		return submitterId;
	}

	public void setSubmitterId(String submitterId) {
		this.submitterId = submitterId;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getSecondaryKey() {
		return secondaryKey;
	}

	public void setSecondaryKey(String secondaryKey) {
		this.secondaryKey = secondaryKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getReceiptTimestamp() {
		return receiptTimestamp;
	}

	public void setReceiptTimestamp(Date receiptTimestamp) {
		this.receiptTimestamp = receiptTimestamp;
	}

	public String getDataModelId() {
		return dataModelId;
	}

	public void setDataModelId(String dataModelId) {
		this.dataModelId = dataModelId;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getSubmissionTimestamp() {
		return submissionTimestamp;
	}

	public void setSubmissionTimestamp(Date submissionTimestamp) {
		this.submissionTimestamp = submissionTimestamp;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public Map<String, Object> getMetaData() {
		return metaData;
	}

	public void setMetaData(Map<String, Object> metaData) {
		this.metaData = metaData;
	}

	// what an export carries of a submission: open until, barcode hash, attachments mode and the keys of its blobs
	private Date openUntil;
	private String barcodeHash;
	private String attachmentsMode;
	/**
	 * taxDeclarationKey, receiptKey and attachmentsKey are set independently, and any of them may
	 * stay null.
	 */
	private String taxDeclarationKey;
	private String receiptKey;
	private String attachmentsKey;

	/**
	 * Returns the stored Date itself, so changing it changes this submission.
	 */
	public Date getOpenUntil() {
		return openUntil;
	}

	public void setOpenUntil(Date openUntil) {
		this.openUntil = openUntil;
	}

	public String getBarcodeHash() {
		return barcodeHash;
	}

	public void setBarcodeHash(String barcodeHash) {
		this.barcodeHash = barcodeHash;
	}

	public String getAttachmentsMode() {
		return attachmentsMode;
	}

	public void setAttachmentsMode(String attachmentsMode) {
		this.attachmentsMode = attachmentsMode;
	}

	public String getTaxDeclarationKey() {
		return taxDeclarationKey;
	}

	public void setTaxDeclarationKey(String taxDeclarationKey) {
		this.taxDeclarationKey = taxDeclarationKey;
	}

	public String getReceiptKey() {
		return receiptKey;
	}

	public void setReceiptKey(String receiptKey) {
		this.receiptKey = receiptKey;
	}

	public String getAttachmentsKey() {
		return attachmentsKey;
	}

	public void setAttachmentsKey(String attachmentsKey) {
		this.attachmentsKey = attachmentsKey;
	}
}

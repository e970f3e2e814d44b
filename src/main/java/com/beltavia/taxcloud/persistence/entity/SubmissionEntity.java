/*
 * Maps one row of Submission: a submission of a data model with its status, submitter, keys, type,
 * category, version, and file and document names. It also holds timestamps for receipt, submission
 * and open-until, and storage keys for the declaration, receipt and attachments. Every field is a
 * plain column with a getter and setter that does no checks. The id and the data model id are
 * strings here, unlike the uuid ids of the other entities.
 */
package com.beltavia.taxcloud.persistence.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** a submission of a data model */
@Entity(name = "Submission")
@Table(name = "Submission")
public class SubmissionEntity {

	/**
	 * A string with no generator, so it must be set before the entity is persisted.
	 */
	@Id
	private String id;

	/**
	 * Free text; statusText holds a separate string, and nothing here keeps the two in step.
	 */
	private String status;

	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int flag;

	@Column(name = "submitter_id")
	private String submitterId;

	@Column(name = "primary_key")
	private String primaryKey;

	@Column(name = "secondary_key")
	private String secondaryKey;

	private String type;

	/**
	 * TIMESTAMP keeps the date and time of day; the receipt and submission times are separate
	 * columns, set independently.
	 */
	@Column(name = "receipt_timestamp")
	@Temporal(TemporalType.TIMESTAMP)
	private Date receiptTimestamp;

	/**
	 * A string, not a uuid, so a caller holding a UUID must convert it, for example with toString,
	 * before setting or comparing it.
	 */
	@Column(name = "data_model_id")
	private String dataModelId;

	@Column(name = "status_text")
	private String statusText;

	private String category;

	private String version;

	@Column(name = "submission_timestamp")
	@Temporal(TemporalType.TIMESTAMP)
	private Date submissionTimestamp;

	@Column(name = "file_name")
	private String fileName;

	private String format;

	@Column(name = "document_name")
	private String documentName;

	/**
	 * Length 100000 sizes the column when the schema is generated.
	 */
	@Column(name = "meta_data", length = 100000)
	private String metaData;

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

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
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

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	/**
	 * Declared after the accessors but mapped like the fields above, since JPA reads field
	 * annotations wherever they sit in the class.
	 */
	@Column(name = "open_until")
	@Temporal(TemporalType.TIMESTAMP)
	private Date openUntil;

	/**
	 * Stored as given; no hashing happens in this class.
	 */
	@Column(name = "barcode_hash")
	private String barcodeHash;

	/**
	 * Free text; no enum limits the values here.
	 */
	@Column(name = "attachments_mode")
	private String attachmentsMode;

	/**
	 * The three key fields are plain strings with no link to any storage in this class.
	 */
	@Column(name = "tax_declaration_key")
	private String taxDeclarationKey;

	@Column(name = "receipt_key")
	private String receiptKey;

	@Column(name = "attachments_key")
	private String attachmentsKey;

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

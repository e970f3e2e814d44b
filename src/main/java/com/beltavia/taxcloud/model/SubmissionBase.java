/*
 * Holds the fields that a data model and its submissions share, as a plain mutable bean. A single
 * UUID field backs three accessor sets: getId/setId, getDmId/setDmId and getDataModelId all read
 * or write the same value. Setting any one of them changes what all of them report. The data
 * model, the metadata map and the date are kept by reference, not copied.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.core.datamodel.DataModel;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/** what a data model and its submissions share; the id is the data model's id */
public class SubmissionBase {

	private UUID id;
	private String name;
	private String modelKey;
	private String summary;
	private String description;
	private DataModel modelState;
	private String taxDeclarationKey;
	private String attachmentsKey;
	private String receiptKey;
	private String note;
	private String createdBy;
	/**
	 * java.util.Date is mutable and stored by reference, so changing the passed object also
	 * changes this record's creation time.
	 */
	private Date createdAt;
	private Map<String, Object> metaData;
	/**
	 * Primitive flag, false until setPersisted(true) is called; nothing in this class sets it
	 * otherwise.
	 */
	private boolean persisted;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModelKey() {
		return modelKey;
	}

	public void setModelKey(String modelKey) {
		this.modelKey = modelKey;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** the data model */
	public DataModel getModelState() {
		return modelState;
	}

	public void setModelState(DataModel modelState) {
		this.modelState = modelState;
	}

	public String getTaxDeclarationKey() {
		return taxDeclarationKey;
	}

	public void setTaxDeclarationKey(String taxDeclarationKey) {
		this.taxDeclarationKey = taxDeclarationKey;
	}

	public String getAttachmentsKey() {
		return attachmentsKey;
	}

	public void setAttachmentsKey(String attachmentsKey) {
		this.attachmentsKey = attachmentsKey;
	}

	public String getReceiptKey() {
		return receiptKey;
	}

	public void setReceiptKey(String receiptKey) {
		this.receiptKey = receiptKey;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Map<String, Object> getMetaData() {
		return metaData;
	}

	public void setMetaData(Map<String, Object> metaData) {
		this.metaData = metaData;
	}

	public boolean isPersisted() {
		return persisted;
	}

	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}

	/**
	 * Alias of getId. For example, after setId(x), getDmId() returns x.
	 */
	public UUID getDmId() {
		return id;
	}

	/**
	 * Writes the same field as setId, so whichever of the two is called last wins.
	 */
	public void setDmId(UUID dmId) {
		this.id = dmId;
	}

	/**
	 * A read-only alias of the same id; no setter with this name exists.
	 */
	public UUID getDataModelId() {
		return id;
	}
}

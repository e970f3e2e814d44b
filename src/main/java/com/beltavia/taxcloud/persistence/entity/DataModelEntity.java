/*
 * Maps one row of Data_Model: a stored data model with its name, model string, summary, creation
 * and change stamps, deletion marks, tax identifiers and two binary payloads. Every field has a
 * plain getter and setter with no checks. The persistence provider fills the fields directly,
 * since the id annotation sits on a field. The deleted flag, deletedBy and deletedAt are ordinary
 * columns of the same row.
 */
package com.beltavia.taxcloud.persistence.entity;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/** a stored data model */
@Entity(name = "DataModel")
@Table(name = "Data_Model")
public class DataModelEntity {

	/**
	 * Hibernate's uuid-char type stores this id as a character string, whereas the other entities
	 * here declare uuid columns.
	 */
	@Id
	@Type(type = "uuid-char")
	private UUID id;

	private String name;

	private String model;

	private String summary;

	@Column(name = "created_at")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	@Column(name = "created_by")
	private String createdBy;

	@Column(name = "last_modified")
	@Temporal(TemporalType.TIMESTAMP)
	private Date modifiedAt;

	/**
	 * Length 100000 sizes the column when the schema is generated.
	 */
	@Column(name = "meta_data", length = 100000)
	private String metaData;

	/**
	 * Primitive, so it reads false until set.
	 */
	private boolean deleted;

	@Column(name = "deleted_by")
	private String deletedBy;

	@Column(name = "deleted_at")
	@Temporal(TemporalType.TIMESTAMP)
	private Date deletedAt;

	/**
	 * The field name differs from its column name: JPQL queries use ahvHash, while SQL uses
	 * ahv_number.
	 */
	@Column(name = "ahv_number")
	private String ahvHash;

	@Column(name = "tax_id")
	private String taxId;

	@Column(name = "vat_number")
	private String vatNumber;

	private String algorithm;

	@Lob
	@Column(name = "model_bytes")
	private byte[] modelBytes;

	@Lob
	@Column(name = "consistency_bytes")
	private byte[] consistencyBytes;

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

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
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

	public Date getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(Date modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getDeletedBy() {
		return deletedBy;
	}

	public void setDeletedBy(String deletedBy) {
		this.deletedBy = deletedBy;
	}

	public Date getDeletedAt() {
		return deletedAt;
	}

	public void setDeletedAt(Date deletedAt) {
		this.deletedAt = deletedAt;
	}

	public String getAhvHash() {
		return ahvHash;
	}

	public void setAhvHash(String ahvHash) {
		this.ahvHash = ahvHash;
	}

	public String getTaxId() {
		return taxId;
	}

	public void setTaxId(String taxId) {
		this.taxId = taxId;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public byte[] getModelBytes() {
		return modelBytes;
	}

	public void setModelBytes(byte[] modelBytes) {
		this.modelBytes = modelBytes;
	}

	public byte[] getConsistencyBytes() {
		return consistencyBytes;
	}

	public void setConsistencyBytes(byte[] consistencyBytes) {
		this.consistencyBytes = consistencyBytes;
	}
}

/*
 * Maps one row of the Attachment table: a file tied to a data model by its id, with a reference,
 * the name of its stored blob and a metadata string.
 */
package com.beltavia.taxcloud.persistence.entity;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** a file of a data model */
@Entity(name = "Attachment")
@Table(name = "Attachment")
public class AttachmentEntity {

	@Id
	@Column(columnDefinition = "uuid")
	private UUID id;

	/**
	 * A plain uuid column, not a JPA relation, so nothing here checks that the data model exists.
	 */
	@Column(name = "dm_id", columnDefinition = "uuid")
	private UUID dmId;

	private String ref;

	@Column(name = "blob_name")
	private String blobName;

	/**
	 * Length 100000 sizes the column when the schema is generated from this mapping.
	 */
	@Column(name = "metadata", length = 100000)
	private String metadata;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public UUID getDmId() {
		return dmId;
	}

	public void setDmId(UUID dmId) {
		this.dmId = dmId;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getBlobName() {
		return blobName;
	}

	public void setBlobName(String blobName) {
		this.blobName = blobName;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}
}

/*
 * Carries one attachment record as a mutable bean: two UUIDs, a ref, a blob name and a free-form
 * metadata map, all null until set.
 */
package com.beltavia.taxcloud.model;

import java.util.Map;
import java.util.UUID;

public class AttachmentDto {

	private UUID id;
	private UUID dmId;
	private String ref;
	private String blobName;
	/**
	 * Stored and returned as given, without copying, so changes made through either reference are
	 * seen by both.
	 */
	private Map<String, Object> metadata;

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

	public Map<String, Object> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, Object> metadata) {
		this.metadata = metadata;
	}
}

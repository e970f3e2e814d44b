/*
 * Mutable request for a transfer into a data model, filled through setters with no checks; every
 * field stays null until it is set.
 */
package com.beltavia.taxcloud.service.transfer.api;

import java.util.UUID;

/** a transfer asked for */
public class TransferRequest {

	private UUID dataModelId;
	/**
	 * The test's errors case shows that a request with a null title is refused, with a message
	 * starting with 400.
	 */
	private String title;
	private String category;
	/**
	 * Kept as a raw string and not parsed here; the test always sets "{}".
	 */
	private String metadata;
	private String reference;
	private String comment;

	public UUID getDataModelId() {
		return dataModelId;
	}

	public void setDataModelId(UUID dataModelId) {
		this.dataModelId = dataModelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}

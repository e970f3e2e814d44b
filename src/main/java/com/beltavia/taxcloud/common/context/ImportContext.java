package com.beltavia.taxcloud.common.context;

import java.util.UUID;

/** who imports: the id of the user the imported data model is created for */
public class ImportContext {

	/**
	 * Stays null until setId runs; UUID is immutable, so the held id cannot change underneath.
	 */
	private UUID id;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}
}

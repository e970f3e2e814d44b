/*
 * Holds the composite key of DataModelAcl. Equality and hash both use the data model id and the
 * user id together, so two keys with the same pair match, and so do two keys whose ids are both
 * null.
 */
package com.beltavia.taxcloud.persistence.entity;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/** the key of a DataModelAcl */
public class DataModelAclId implements Serializable {

	/**
	 * Fixed version id for Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private UUID dataModelId;
	private UUID userId;

	public UUID getDataModelId() {
		return dataModelId;
	}

	public void setDataModelId(UUID dataModelId) {
		this.dataModelId = dataModelId;
	}

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DataModelAclId && Objects.equals(dataModelId, ((DataModelAclId) o).dataModelId)
				&& Objects.equals(userId, ((DataModelAclId) o).userId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dataModelId, userId);
	}
}

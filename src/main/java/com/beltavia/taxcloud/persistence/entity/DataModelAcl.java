/*
 * Maps one row of Data_Model_ACL, keyed by the pair of data model id and user id through
 * DataModelAclId, with three flags for read, write and admin rights.
 */
package com.beltavia.taxcloud.persistence.entity;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/** a user's rights on a data model */
@Entity(name = "DataModelACL")
@Table(name = "Data_Model_ACL")
@IdClass(DataModelAclId.class)
public class DataModelAcl {

	@Id
	@Column(name = "data_model_id", columnDefinition = "uuid")
	private UUID dataModelId;

	@Id
	@Column(name = "user_id", columnDefinition = "uuid")
	private UUID userId;

	/**
	 * Primitive flags start false, so a new row grants nothing until its setters are called.
	 */
	@Column(name = "can_read")
	private boolean read;

	@Column(name = "can_write")
	private boolean write;

	@Column(name = "is_admin")
	private boolean admin;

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

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setWrite(boolean write) {
		this.write = write;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean canRead() {
		return read;
	}

	public boolean canWrite() {
		return write;
	}
}

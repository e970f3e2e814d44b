/*
 * Maps one row of Data_Model_Access_Token: a token string and its type, bound to one data model
 * through that model's uuid id.
 */
package com.beltavia.taxcloud.persistence.entity;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** a token that opens a data model */
@Entity(name = "DataModelAccessToken")
@Table(name = "Data_Model_Access_Token")
public class DataModelAccessTokenEntity {

	@Id
	@Column(columnDefinition = "uuid")
	private UUID id;

	/**
	 * A plain uuid column, not a JPA relation; nothing in this mapping stops several token rows
	 * from pointing at one data model.
	 */
	@Column(name = "data_model_id", columnDefinition = "uuid")
	private UUID dataModelId;

	private String token;

	/**
	 * Stored as free text; no enum limits the values here.
	 */
	@Column(name = "token_type")
	private String tokenType;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public UUID getDataModelId() {
		return dataModelId;
	}

	public void setDataModelId(UUID dataModelId) {
		this.dataModelId = dataModelId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
}

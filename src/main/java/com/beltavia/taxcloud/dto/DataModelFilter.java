/*
 * Carries criteria for selecting data models: owner user id, model id, AHV number, tax id, VAT
 * number, a list of model names, and paging by limit and offset. Unset references stay null, and
 * both paging values default to 0.
 */
package com.beltavia.taxcloud.dto;

import java.util.List;
import java.util.UUID;

public class DataModelFilter {

	private UUID userId;
	private UUID id;
	private String ahvNumber;
	private String taxId;
	private String vatNumber;
	private List<String> models;
	/**
	 * limit and offset are primitive ints, so a filter without paging set reports limit 0 and
	 * offset 0; no bounds or negative values are checked here.
	 */
	private int limit;
	private int offset;

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getAhvNumber() {
		return ahvNumber;
	}

	public void setAhvNumber(String ahvNumber) {
		this.ahvNumber = ahvNumber;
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

	public List<String> getModels() {
		return models;
	}

	public void setModels(List<String> models) {
		this.models = models;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}

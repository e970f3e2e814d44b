package com.beltavia.taxcloud.dto;

import com.beltavia.core.consistency.io.binary.ConsistencyData;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.taxcloud.model.SubmissionBase;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/** a data model of a tax return with what is stored beside it */
public class DataModelDto extends SubmissionBase {

	private ConsistencyData consistency;
	private String ahvNumber;
	private String taxId;

	/**
	 * Reads the model state kept by SubmissionBase; this class holds no model field of its own.
	 */
	public DataModel getModel() {
		return getModelState();
	}

	public void setModel(DataModel model) {
		setModelState(model);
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

	/** the consistency state of the model */
	public ConsistencyData getConsistency() {
		return consistency;
	}

	public void setConsistency(ConsistencyData consistency) {
		this.consistency = consistency;
	}

	private Date lastModified;

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	/** the id of the domain model of its data model */
	public String getDomainModelId() {
		// A null model yields null instead of a NullPointerException.
		return getModel() == null ? null : getModel().getDomainModelId();
	}

	/** the meta data as JSON text, null without any */
	public InputStream getMetadata() {
		if (getMetaData() == null) {
			return null;
		}
		// A new Gson and a new stream on each call, so every reader starts at the first byte; the
		// JSON text is UTF-8 encoded.
		return new ByteArrayInputStream(new Gson().toJson(getMetaData()).getBytes(StandardCharsets.UTF_8));
	}
}

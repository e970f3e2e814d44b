package com.beltavia.taxcloud.dto;

import com.beltavia.core.consistency.io.binary.ConsistencyData;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.taxcloud.model.SubmissionBase;

/** a data model of a tax return with what is stored beside it */
public class DataModelDto extends SubmissionBase {

	private DataModel model;
	private String ahvNumber;
	private String taxId;

	public DataModel getModel() {
		return model;
	}

	public void setModel(DataModel model) {
		this.model = model;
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
		return getModelState();
	}

	public void setConsistency(ConsistencyData consistency) {
		setModelState(consistency);
	}
}

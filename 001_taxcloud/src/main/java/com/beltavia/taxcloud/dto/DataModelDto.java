package com.beltavia.taxcloud.dto;

import com.beltavia.core.consistency.io.binary.ConsistencyData;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.taxcloud.model.SubmissionBase;

/** a data model of a tax return with what is stored beside it */
public class DataModelDto extends SubmissionBase {

	private ConsistencyData consistency;
	private String ahvNumber;
	private String taxId;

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
}

/*
 * Holds submission data together with raw model bytes, consistency bytes and an algorithm name,
 * all as plain settable fields.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.taxcloud.model.SubmissionBase;

import java.util.HashMap;

public class SubmissionSnapshot extends SubmissionBase {
	
    private static final long SERIAL_VERSION = 1L;
    
    private byte[] modelBytes;
	private byte[] consistencyBytes;
	private String algorithm;
	
	public SubmissionSnapshot() {		
	}
	
	/**
	 * Copies each base field through the setters; metadata goes into a new HashMap, so later
	 * entries added to either map do not affect the other, though the values themselves are
	 * shared.
	 */
	public SubmissionSnapshot(SubmissionBase base) {
		setModelState(base.getModelState());
		setDmId(base.getDmId());
        setName(base.getName());
		setModelKey(base.getModelKey());
		setSummary(base.getSummary());
		setDescription(base.getDescription());
		setTaxDeclarationKey(base.getTaxDeclarationKey());
		setAttachmentsKey(base.getAttachmentsKey());
        setReceiptKey(base.getReceiptKey());
        setNote(base.getNote());
        setCreatedBy(base.getCreatedBy());
        setMetaData(base.getMetaData() == null ? null : new HashMap<>(base.getMetaData()));
	}
	
	public String getAlgorithm() {
		return algorithm;
	}
	
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	
	public byte[] getModelBytes() {
    	return modelBytes;
    }
	
	public void setModelBytes(byte[] modelBytes) {
		this.modelBytes = modelBytes;
	}
	
	public byte[] getConsistencyBytes() {
    	return consistencyBytes;
    }
	
	public void setConsistencyBytes(byte[] consistencyBytes) {
		this.consistencyBytes = consistencyBytes;
	} 
}

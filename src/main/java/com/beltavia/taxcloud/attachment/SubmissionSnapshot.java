package com.beltavia.taxcloud.attachment;

import com.beltavia.taxcloud.model.SubmissionBase;

import java.util.HashMap;

public class SubmissionSnapshot extends SubmissionBase {
	
    private static final long SERIAL_VERSION = 1L;
    
    private byte[] primaryBytes;
	private byte[] secondaryBytes;
	private String label;
	
	public SubmissionSnapshot() {		
	}
	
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
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public byte[] getPrimaryBytes() {
    	return primaryBytes;
    }
	
	public void setPrimaryBytes(byte[] primaryBytes) {
		this.primaryBytes = primaryBytes;
	}
	
	public byte[] getSecondaryBytes() {
    	return secondaryBytes;
    }
	
	public void setSecondaryBytes(byte[] secondaryBytes) {
		this.secondaryBytes = secondaryBytes;
	} 
}

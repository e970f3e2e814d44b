/*
 * Collects what one template view needs: a scope id, lookup fields, enumeration values,
 * attachments and anchors. Lookups and enum values start as empty lists and grow through addLookup
 * and addEnumValue, while attachments and anchors stay null until their setters run.
 */
package com.beltavia.taxcloud.dto;

import com.beltavia.taxcloud.model.AttachmentDto;

import java.util.ArrayList;
import java.util.List;

/** the data a view of a template shows: lookups, enumeration values, attachments and anchors */
public class DataForView {

	private String scopeId;
	/**
	 * Created at construction and never replaced, since there is no setter, so addLookup and
	 * addEnumValue never meet a null list.
	 */
	private List<FieldInfo> lookups = new ArrayList<>();
	private List<EnumValue> enumValues = new ArrayList<>();
	/**
	 * Unlike lookups and enumValues, this list and anchors start null, so readers must expect null
	 * until set.
	 */
	private List<AttachmentDto> attachments;
	private List<AnchorItem> anchors;

	public String getScopeId() {
		return scopeId;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	public List<FieldInfo> getLookups() {
		return lookups;
	}


	public List<EnumValue> getEnumValues() {
		return enumValues;
	}


	public List<AttachmentDto> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<AttachmentDto> attachments) {
		this.attachments = attachments;
	}

	public List<AnchorItem> getAnchors() {
		return anchors;
	}

	public void setAnchors(List<AnchorItem> anchors) {
		this.anchors = anchors;
	}

	public void addLookup(FieldInfo lookup) {
		lookups.add(lookup);
	}

	public void addEnumValue(EnumValue enumValue) {
		enumValues.add(enumValue);
	}
}

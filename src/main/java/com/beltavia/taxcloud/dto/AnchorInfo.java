/*
 * Holds a flat copy of an attachment anchor, with identifier, category, label, topic, subtopic and
 * form name all as strings plus a mandatory flag. AnchorMapper fills every field from a core
 * anchor, and this class only stores and returns the values.
 */
package com.beltavia.taxcloud.dto;

/** an attachment anchor of a data model */
public class AnchorInfo {

	private String identifier;
	private String category;
	private String label;
	/**
	 * Primitive, so it reads false until set; AnchorMapper copies it from the anchor's
	 * isMandatory.
	 */
	private boolean mandatory;
	private String topic;
	private String subtopic;
	private String formName;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getSubtopic() {
		return subtopic;
	}

	public void setSubtopic(String subtopic) {
		this.subtopic = subtopic;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}
}

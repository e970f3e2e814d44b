/*
 * Pairs an enumeration value with its label, filled either through the two-argument constructor or
 * through setters.
 */
package com.beltavia.taxcloud.dto;

/** a value of an enumeration with its label */
public class EnumValue {

	private String value;
	private String label;

	/**
	 * Leaves both value and label null until the setters run.
	 */
	public EnumValue() {
	}

	public EnumValue(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}

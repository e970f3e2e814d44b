/*
 * Extends FieldInfo with a field's current and imported values, flags for calculated and
 * overridden, and constraints: maximum length, allowed enumeration strings, and minimum and
 * maximum values. Nothing here checks the value against the constraints.
 */
package com.beltavia.taxcloud.dto;

import java.util.List;

/** a value or struct field with its value and constraints */
public class ScalarField extends FieldInfo {

	private Object value;
	/**
	 * Kept apart from value, so the present value and the imported one can both be read from the
	 * same object.
	 */
	private Object importedValue;
	/**
	 * calculated and overridden are independent flags, and nothing here rules out both being true.
	 */
	private boolean calculated;
	private boolean overridden;
	/**
	 * Boxed, so null is possible where an int would read 0.
	 */
	private Integer maxLength;
	private List<String> enumeration;
	/**
	 * Both bounds are untyped Objects, so no comparison with value or with each other happens
	 * here.
	 */
	private Object minimumValue;
	private Object maximumValue;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getImportedValue() {
		return importedValue;
	}

	public void setImportedValue(Object importedValue) {
		this.importedValue = importedValue;
	}

	public boolean isCalculated() {
		return calculated;
	}

	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}

	public boolean isOverridden() {
		return overridden;
	}

	public void setOverridden(boolean overridden) {
		this.overridden = overridden;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public List<String> getEnumeration() {
		return enumeration;
	}

	public void setEnumeration(List<String> enumeration) {
		this.enumeration = enumeration;
	}

	public Object getMinimumValue() {
		return minimumValue;
	}

	public void setMinimumValue(Object minimumValue) {
		this.minimumValue = minimumValue;
	}

	public Object getMaximumValue() {
		return maximumValue;
	}

	public void setMaximumValue(Object maximumValue) {
		this.maximumValue = maximumValue;
	}
}

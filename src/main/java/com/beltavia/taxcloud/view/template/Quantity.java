/*
 * Mutable bean pairing a name and unit with a numeric value; the value starts at 0.0 and the
 * strings stay null until set.
 */
package com.beltavia.taxcloud.view.template;

public class Quantity {
	private String name;
	private String unit;
	private double value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}

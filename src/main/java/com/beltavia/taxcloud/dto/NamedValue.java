/*
 * Pairs a name and a value as final strings fixed by the constructor, with no setters, so an
 * instance never changes after creation.
 */
package com.beltavia.taxcloud.dto;

/** a name with a value */
public class NamedValue {

	private final String name;
	private final String value;

	public NamedValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

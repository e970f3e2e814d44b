/*
 * Stores one element scope of an array field as an id, a name and an untyped value.
 */
package com.beltavia.taxcloud.dto;

/** an element scope of an array field */
public class ElementScopeInfo {

	private String id;
	private String name;
	/**
	 * Object, so the value keeps whatever runtime type the setter received.
	 */
	private Object value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}

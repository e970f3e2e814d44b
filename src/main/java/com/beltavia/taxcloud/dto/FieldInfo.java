package com.beltavia.taxcloud.dto;

import java.util.List;

/** a field of a data model: entity path, scope and state */
public class FieldInfo {

	/**
	 * Base of ArrayField, which adds the element scopes.
	 */
	private String type;
	private String path;
	private String scope;
	/**
	 * Both flags default to false, so a field filled without setters is inactive and disabled.
	 */
	private boolean active;
	private boolean enabled;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The list is held by reference as passed.
	 */
	private List<String> fixedValues;

	/** the values a template fixes for this field, null for none */
	public List<String> getFixedValues() {
		return fixedValues;
	}

	public void setFixedValues(List<String> fixedValues) {
		this.fixedValues = fixedValues;
	}
}

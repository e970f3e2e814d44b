/*
 * Holds one field shown with an anchor: id, key and scope, the active and enabled flags, length
 * and enumeration constraints, the current value, its entity type, domain path and translated
 * description. AnchorItem keeps a list of these, and the class itself only stores what is set.
 */
package com.beltavia.taxcloud.dto;

import java.util.List;

/** a field shown with an anchor, with its translated description */
public class FieldDto {

	private String id;
	private String key;
	private String scopeId;
	/**
	 * active and enabled are separate flags, each false until set, and neither changes the other.
	 */
	private boolean active;
	private boolean enabled;
	/**
	 * Boxed Integer, so it can be null, where a primitive int would read 0 when unset.
	 */
	private Integer maxLength;
	/**
	 * Plain strings only; the labelled EnumValue pairs that DataForView carries are not used here.
	 */
	private List<String> enumeration;
	/**
	 * Untyped Object, so its runtime type is whatever the setter received.
	 */
	private Object value;
	private String entityType;
	private String domainPath;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getScopeId() {
		return scopeId;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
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

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getDomainPath() {
		return domainPath;
	}

	public void setDomainPath(String domainPath) {
		this.domainPath = domainPath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

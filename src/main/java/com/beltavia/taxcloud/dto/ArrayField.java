/*
 * Extends FieldInfo with the scopes of an array's elements, kept in two forms: plain scope strings
 * and ElementScopeInfo entries that add a name and a value.
 */
package com.beltavia.taxcloud.dto;

import java.util.List;

/** an array field with its element scopes */
public class ArrayField extends FieldInfo {

	private List<String> elementScopes;
	/**
	 * Set independently of elementScopes; nothing here keeps the two lists the same length or
	 * order.
	 */
	private List<ElementScopeInfo> elementScopeInfos;

	public List<String> getElementScopes() {
		return elementScopes;
	}

	public void setElementScopes(List<String> elementScopes) {
		this.elementScopes = elementScopes;
	}

	public List<ElementScopeInfo> getElementScopeInfos() {
		return elementScopeInfos;
	}

	public void setElementScopeInfos(List<ElementScopeInfo> elementScopeInfos) {
		this.elementScopeInfos = elementScopeInfos;
	}
}

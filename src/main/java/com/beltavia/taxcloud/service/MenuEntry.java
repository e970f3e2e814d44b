package com.beltavia.taxcloud.service;

import com.beltavia.core.datamodel.ScopeId;

import java.util.List;

/**
 * An entry of a data model's menu: the template it opens, in which scope, with its title and parents.
 */
public class MenuEntry {

	private String id;
	private String scopeId;
	private String scopeValue;
	private String displayTitle;
	/**
	 * Stays null until setParents is called; the list is stored as given, not copied.
	 */
	private List<MenuEntry> parents;

	/**
	 * Only id and scope are set here; scope value, title and parents stay null until set.
	 */
	public MenuEntry(String id, ScopeId scopeId) {
		this.id = id;
		// Kept in its string form; a null scopeId fails here with a NullPointerException.
		this.scopeId = scopeId.toString();
	}

	public String getId() {
		return id;
	}

	public String getScopeId() {
		return scopeId;
	}

	public String getScopeValue() {
		return scopeValue;
	}

	public void setScopeValue(String scopeValue) {
		this.scopeValue = scopeValue;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public void setDisplayTitle(String displayTitle) {
		this.displayTitle = displayTitle;
	}

	public List<MenuEntry> getParents() {
		return parents;
	}

	public void setParents(List<MenuEntry> parents) {
		this.parents = parents;
	}
}

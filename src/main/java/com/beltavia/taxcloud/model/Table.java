package com.beltavia.taxcloud.model;

import java.util.List;

/**
 * A labelled table of an outline, holding nested items.
 */
public class Table implements Item {
	private final String tableLabel;
	private final List<Item> children;

	public Table(String tableLabel, List<Item> children) {
		this.tableLabel = tableLabel;
		// The caller's list is kept, not copied, so later changes to it show through.
		this.children = children;
	}

	public String getTableLabel() {
		return tableLabel;
	}

	public List<Item> getChildren() {
		return children;
	}
}

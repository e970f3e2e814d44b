package com.beltavia.taxcloud.model;

import java.util.List;

/**
 * An outline entry leading to its child items.
 */
public class Link implements Item {
	/**
	 * The caller's list is kept, not copied, so later changes to it show through.
	 */
	private final List<Item> children;

	public Link(List<Item> children) {
		this.children = children;
	}

	public List<Item> getChildren() {
		return children;
	}
}

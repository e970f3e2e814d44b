package com.beltavia.taxcloud.template;

/**
 * A node found by its search tag.
 */
public interface SearchableNode {

	/**
	 * Not a ContentNode: a node gains search by implementing this as well.
	 */
	String getSearchTag();
}

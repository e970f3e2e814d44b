package com.beltavia.taxcloud.model;

/**
 * An item of the view model that has a name.
 */
public interface NamedItem {

	/**
	 * Nothing here rules on null or duplicate names.
	 */
	String getName();
}

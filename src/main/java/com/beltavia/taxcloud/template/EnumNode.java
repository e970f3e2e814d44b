package com.beltavia.taxcloud.template;

/**
 * A reference to a value chosen from an enumeration.
 */
public interface EnumNode extends ReferenceNode {

	/**
	 * Id of the enumeration the referenced value is chosen from.
	 */
	String getEnumId();
}

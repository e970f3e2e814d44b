package com.beltavia.taxcloud.template;

/**
 * A node configured by a text, JSON or other.
 */
public interface JsonTextNode extends ContentNode {

	/**
	 * Handed out as raw text; parsing is left to the caller.
	 */
	String getProperties();
}

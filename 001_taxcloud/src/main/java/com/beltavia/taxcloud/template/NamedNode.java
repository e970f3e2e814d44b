package com.beltavia.taxcloud.template;

/**
 * A template known by its name.
 */
public interface NamedNode {

	String getId();
}

package com.beltavia.taxcloud.template;

/**
 * A template known by its name.
 */
public interface NamedNode {

	String getId();

	String getDomainPath();

	/** the path '~' stands for, if set */
	String getBaseDomainPath();

	boolean isLoadAnchorsData();

	boolean isLoadAttachmentsData();
}

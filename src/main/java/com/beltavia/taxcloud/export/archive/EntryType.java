package com.beltavia.taxcloud.export.archive;

/**
 * Entry type is used to perform the entry category recognition based on the name
 * inside of the archive.
 *
 */
public enum EntryType {
	/** Entry type for the item header. */
	HEADER,
	
	/** Digital signature. */
	SIGNATURE,
	
	/** Entry type for the item metadata. */
	ITEM,
	
	/** Entry type for the item content (files). */
	CONTENT
}

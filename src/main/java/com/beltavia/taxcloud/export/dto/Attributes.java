package com.beltavia.taxcloud.export.dto;

/**
 * 
 * Constant container, holding string constants related to 
 * the export process and using attribute concept.
 *
 */
public final class Attributes {
	/**
	 * Holds constants only and is never instantiated.
	 */
	private Attributes() {}
	
	public static final String DOMAIN_MODEL_ID = "domainModelId";

	public static final String SOURCE_ID = "sourceId";
	
	public static final String EXPORTED_BY = "exportedBy";

	public static final String FILE_METADATA = "FileMetadata";
	
	/**
	 * This is lowercase, unlike Types.METADATA, so the two values differ and are not
	 * interchangeable.
	 */
	public static final String METADATA = "metadata";
	
	public static final String REF = "ref";
}

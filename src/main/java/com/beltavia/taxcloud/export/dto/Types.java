/*
 * String constants naming entity types held in an item's type field; ArchiveReader.read compares
 * each item against DATA_MODEL and requires exactly one such item per archive.
 */
package com.beltavia.taxcloud.export.dto;

/**
 * Holds string constants used to represent different entity types
 *
 */
public final class Types {

	/**
	 * Private constructor keeps this constant holder from being instantiated.
	 */
	private Types() {}
	
	public static final String DATA_MODEL = "DataModel";
	
	public static final String METADATA = "Metadata";
	
	public static final String ATTACHMENT = "Attachment";
	
	public static final String ATTACHMENT_V2 = "AttachmentV2";
	
	public static final String THUMBNAIL = "Thumbnail";
	
	public static final String SUBMISSION = "Submission";
	
	public static final String DECLARATION = "Declaration";
	
	public static final String RECEIPT = "Receipt";
	
	public static final String ATTACHMENTS = "Attachments";
	
	public static final String SUBMISSION_ARTIFACT = "SubmissionArtifact";
}

/*
 * String constants for metadata keys; each field name differs from its text, for example
 * contentType is "content-type", so compare against the value, not the name.
 */
package com.beltavia.taxcloud.service;

public final class MetadataKeys {

	public static final String fileName = "filename";
	public static final String contentType = "content-type";
	public static final String length = "length";
	public static final String createdAt = "created-at";
	public static final String expires = "expires";
	public static final String temporary = "temporary";
	/** type of encryption algorithm if the file is encrypted */
	public static final String encryptAlg = "encrypt-alg";
	
	public static final String extensions = "extensions"; 


}

/*
 * Contract for turning a string into compressed bytes and restoring it from them.
 */
package com.beltavia.taxcloud.attachment;

public interface Compressor {

	byte[] compress(String value);

	String decompress(byte[] value);

}

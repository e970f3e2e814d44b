/*
 * Pairs an attachment's content stream with its metadata in a holder whose fields are fixed at
 * construction. Both are returned as given, and the holder never reads or closes the stream.
 */
package com.beltavia.taxcloud.model;

import java.io.InputStream;
import java.util.Map;

/** the content of an attachment and its metadata */
public class AttachmentResource {

	private final InputStream stream;
	private final Map<String, Object> metadata;

	public AttachmentResource(InputStream stream, Map<String, Object> metadata) {
		this.stream = stream;
		this.metadata = metadata;
	}

	public InputStream getStream() {
		return stream;
	}

	public Map<String, Object> getMetadata() {
		return metadata;
	}
}

/*
 * Carries the output of a finished job in a mutable holder: a name, a header map and a content
 * stream, with no checks on any of them.
 */
package com.beltavia.taxcloud.service.api.model;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** the output of a finished job: its name, headers and content */
public class JobResult {

	private String artifactName;
	/**
	 * Final and created empty, so getHeaders never returns null; callers add headers to the
	 * returned map itself, since there is no setter to replace it.
	 */
	private final Map<String, String> headers = new HashMap<>();
	/**
	 * Held exactly as given; this class neither opens, reads nor closes the stream.
	 */
	private InputStream content;

	public String getArtifactName() {
		return artifactName;
	}

	public void setArtifactName(String artifactName) {
		this.artifactName = artifactName;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public InputStream getContent() {
		return content;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}
}

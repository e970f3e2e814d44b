package com.beltavia.taxcloud.model;

import java.util.List;

/** which attachments of a data model to list: all, or those of the given refs */
public class AttachmentFilter {

	/**
	 * Returned as stored: no copy, and null is not turned into an empty list.
	 */
	private List<String> refs;

	public List<String> getRefs() {
		return refs;
	}

	public void setRefs(List<String> refs) {
		this.refs = refs;
	}
}

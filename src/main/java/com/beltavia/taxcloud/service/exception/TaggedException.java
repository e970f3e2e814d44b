/*
 * Unchecked exception with a message and a tag; setTag can replace the tag after construction.
 */
package com.beltavia.taxcloud.service.exception;

public class TaggedException extends RuntimeException {
	
	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public TaggedException(String tagname, String txt) {
		super(txt);
		this.tag = tagname;
	}

	
}

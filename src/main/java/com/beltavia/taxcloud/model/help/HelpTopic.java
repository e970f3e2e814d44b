/*
 * Carries one help topic as three plain strings: an id, a title and a body text, each null until
 * its setter is called.
 */
package com.beltavia.taxcloud.model.help;

/** a context help topic */
public class HelpTopic {

	private String id;
	private String title;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

/*
 * Mutable record of one localized entry: a key, its text, and optional group, category and note
 * strings, all null until set. ResourceProvider.getStrings returns it for a key and language.
 */
package com.beltavia.taxcloud.view.i18n;

public class LocaleStrings {

	private String key;
	private String text;
	private String group;
	private String category;
	private String note;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(final String group) {
		this.group = group;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}

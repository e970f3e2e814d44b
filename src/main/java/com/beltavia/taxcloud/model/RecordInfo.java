/*
 * Mutable bean that holds a record's code, title, category, description, sort order, timestamp,
 * level, enabled flag and tags, with a plain getter and setter for each field and no validation.
 */
package com.beltavia.taxcloud.model;

/**
 * Information to take a record into account for some operation
 *
 */
public class RecordInfo {

	private String code;
	private String title;
	private String category;
	private String description;
	/**
	 * Numeric fields start at 0, enabled starts false and references start null until a setter is
	 * called.
	 */
	private int sortOrder;
	private long timestamp;
	private int level;
	private boolean enabled;
	private String[] tags;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description){
		this.description = description;
	}

	public int getSortOrder() {
		return sortOrder;
	}


	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The array is stored and returned as the same reference, so a change made through any holder
	 * is seen by all.
	 */
	public String[] getTags() {
		return tags;
	}
	public void setTags(String[] tags) {
		this.tags = tags;
	}
}

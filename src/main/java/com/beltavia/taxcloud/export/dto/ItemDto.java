package com.beltavia.taxcloud.export.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of one exported item (data model, attachment, submission...): its id, the item it
 * belongs to, its type (see {@link Types}) and its attributes.
 *
 */
public class ItemDto {
	/**
	 * ArchiveReader keys items by entry name, not by this id, so the two need not match.
	 */
	private String id;
	
	private String parentId;
	
	private String type;
	
	/**
	 * Starts empty. getAttributes returns the live map, not a copy.
	 */
	private Map<String, Object> attributes = new HashMap<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void addAttribute(String key, Object value) {
		attributes.put(key, value);
	}
}

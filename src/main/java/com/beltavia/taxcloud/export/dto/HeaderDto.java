/*
 * Holds the header of an export archive: a code, a format version, a timestamp, an id and free
 * attributes. The version can be set from a string or an int and is always stored as a string.
 */
package com.beltavia.taxcloud.export.dto;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Header of an exported archive: what was exported, by which format version and when.
 *
 */
public class HeaderDto {
	private String code;
	
	private String version;
	
	private Date timestamp;
	
	private String id;
	
	/**
	 * Created empty and never replaced; addAttribute puts into this map, so a repeated key
	 * overwrites the earlier value.
	 */
	private Map<String, Object> attributes = new HashMap<>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void addAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	/**
	 * Stores the int as its decimal string, so setVersion(3) and setVersion("3") leave the same
	 * state.
	 */
	public void setVersion(int version) {
		this.version = String.valueOf(version);
	}
}

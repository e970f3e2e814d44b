/*
 * Describes one anchor of a view for display: its id, requirement type, path, sort position,
 * description and the FieldDto entries shown with it. Values are only stored here; nothing sorts
 * by sort or validates the path.
 */
package com.beltavia.taxcloud.dto;

import com.beltavia.core.attachment.anchors.AnchorRequirement;

import java.util.List;

/** an anchor of a view: where its attachments go and the fields shown with it */
public class AnchorItem {

	private String anchorId;
	/**
	 * Typed with the core AnchorRequirement instead of a string, so this DTO depends on the core
	 * attachment anchors package.
	 */
	private AnchorRequirement modalityType;
	private String anchorPath;
	/**
	 * Primitive int, so an item whose position was never set sorts as 0.
	 */
	private int sort;
	private String description;
	/**
	 * Null until setFields runs; the list passed in is kept by reference, not copied.
	 */
	private List<FieldDto> fields;

	public String getAnchorId() {
		return anchorId;
	}

	public void setAnchorId(String anchorId) {
		this.anchorId = anchorId;
	}

	public AnchorRequirement getModalityType() {
		return modalityType;
	}

	public void setModalityType(AnchorRequirement modalityType) {
		this.modalityType = modalityType;
	}

	public String getAnchorPath() {
		return anchorPath;
	}

	public void setAnchorPath(String anchorPath) {
		this.anchorPath = anchorPath;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<FieldDto> getFields() {
		return fields;
	}

	public void setFields(List<FieldDto> fields) {
		this.fields = fields;
	}
}

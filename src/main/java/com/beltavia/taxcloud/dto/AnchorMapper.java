/*
 * Converts a core Anchor into an AnchorInfo by copying each field one to one and turning the
 * identifier into its string form; a null anchor yields null instead of an empty info.
 */
package com.beltavia.taxcloud.dto;

import com.beltavia.core.attachment.anchors.Anchor;

/** maps anchors of the domain model to anchor infos */
public final class AnchorMapper {

	private AnchorMapper() {
	}

	public static AnchorInfo toAnchorInfo(Anchor anchor) {
		if (anchor == null) {
			return null;
		}
		AnchorInfo info = new AnchorInfo();
		// toString is called on the identifier directly, so an anchor with a null identifier
		// throws NullPointerException here.
		info.setIdentifier(anchor.getIdentifier().toString());
		info.setCategory(anchor.getCategory());
		info.setLabel(anchor.getLabel());
		info.setMandatory(anchor.isMandatory());
		info.setTopic(anchor.getTopic());
		info.setSubtopic(anchor.getSubtopic());
		info.setFormName(anchor.getFormName());
		return info;
	}
}

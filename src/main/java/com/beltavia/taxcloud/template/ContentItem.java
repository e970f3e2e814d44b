package com.beltavia.taxcloud.template;

import com.beltavia.taxcloud.model.TextModel;

/**
 * A container with a label and a description.
 */
public interface ContentItem extends ContainerNode {

	TextModel getLabel();

	TextModel getDescription();

	/** the view models hold no primary container */
	default ContainerNode getPrimaryContainer() {
		return null;
	}

	/** the view models hold no secondary container */
	default ContainerNode getSecondaryContainer() {
		return null;
	}
}

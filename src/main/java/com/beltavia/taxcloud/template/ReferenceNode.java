package com.beltavia.taxcloud.template;

import com.beltavia.taxcloud.model.TextModel;

/**
 * A node referring to a value of the domain model.
 */
public interface ReferenceNode extends ContentNode {

	TextModel getLabel();

	/** the node a reference shows in its place; the view models refer to none */
	default ContentNode getReference() {
		// Null by default, so callers must check before use.
		return null;
	}
}

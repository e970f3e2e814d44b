package com.beltavia.taxcloud.template;

import com.beltavia.taxcloud.model.TextModel;

/**
 * A node showing a value, with its texts.
 */
public interface ValuedNode extends ContentNode {

	/**
	 * Label, hint and description are separate texts of the same node.
	 */
	boolean isValueEditable();

	TextModel getLabel();

	TextModel getHint();

	TextModel getDescription();
}

package com.beltavia.taxcloud.template;

import com.beltavia.taxcloud.model.TextModel;

/**
 * A node referring to a value of the domain model.
 */
public interface ReferenceNode extends ContentNode {

	TextModel getLabel();
}

package com.beltavia.taxcloud.template;

import com.beltavia.taxcloud.model.TextModel;

/**
 * A menu node opening a template.
 */
public interface BoundNode extends ContainerNode {

	/**
	 * TemplateIdCollector skips this node's id when it is null or empty.
	 */
	String getTemplateId();

	boolean isHidden();

	TextModel getLabel();
}

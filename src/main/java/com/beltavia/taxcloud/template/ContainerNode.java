package com.beltavia.taxcloud.template;

import java.util.List;

/**
 * A node holding other nodes.
 */
public interface ContainerNode extends ContentNode {

	/**
	 * TemplateIdCollector iterates this list recursively, so it must not be null.
	 */
	List<? extends ContentNode> getChildren();
}

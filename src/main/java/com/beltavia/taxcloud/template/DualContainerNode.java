package com.beltavia.taxcloud.template;

/**
 * A node holding two containers, shown side by side.
 */
public interface DualContainerNode extends ContentNode {
	/**
	 * Not a ContainerNode, so TemplateIdCollector does not descend into these containers unless
	 * the node is also one.
	 */
	ContainerNode getFirstContainer();
	ContainerNode getSecondContainer();
}

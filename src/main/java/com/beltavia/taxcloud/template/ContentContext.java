package com.beltavia.taxcloud.template;

/**
 * A registered template, known by its template id; its texts are in the bundle of its group.
 */
public interface ContentContext {

	String getTemplateId();

	String getGroupId();

	/** the container shown above the content; the view models have none */
	default ContainerNode getHeaderContainer() {
		return null;
	}

	/** the container of the content: the template itself */
	default ContainerNode getContentContainer() {
		// A template that is itself a container is its own content container; otherwise null.
		return this instanceof ContainerNode ? (ContainerNode) this : null;
	}
}

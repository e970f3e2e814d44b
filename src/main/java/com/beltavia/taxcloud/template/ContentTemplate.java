package com.beltavia.taxcloud.template;

/**
 * A page template.
 */
public interface ContentTemplate extends ContainerNode, ContentContext {
}

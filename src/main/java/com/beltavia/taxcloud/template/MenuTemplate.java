package com.beltavia.taxcloud.template;

/**
 * The menu of a model; its texts are in the bundle of the model.
 */
public interface MenuTemplate extends ContainerNode, ContentContext {

	/**
	 * The template repository keys menus by this model id.
	 */
	String getModelId();
}

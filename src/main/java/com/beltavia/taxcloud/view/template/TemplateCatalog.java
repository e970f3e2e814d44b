package com.beltavia.taxcloud.view.template;

import com.beltavia.taxcloud.model.Element;

import java.util.List;

/**
 * A named list of templates.
 */
public interface TemplateCatalog {

	/**
	 * Get the list of templates
	 * @return List of templates
	 */
	List<Element> getTemplates();

	/**
	 * Name of this list of templates.
	 */
	String getName();
}

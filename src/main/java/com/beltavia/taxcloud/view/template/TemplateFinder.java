package com.beltavia.taxcloud.view.template;

import com.beltavia.taxcloud.model.Element;

import java.util.List;

/**
 * Both methods key on the same templateId: one returns the definition, the other returns the tags
 * for it.
 */
public interface TemplateFinder {

	/**
	 * Find a template by its templateId
	 * @param templateId id of the template
	 * @return Template definition
	 */
	Element findTemplate(String templateId);

	/**
	 * Find the tags that are provided for the templateId
	 * @param templateId id to look up
	 * @return List of found tags
	 */
	List<String> findTags(String templateId);
}

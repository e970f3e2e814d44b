package com.beltavia.taxcloud.template.registry;

import com.beltavia.taxcloud.template.ContentContext;

import java.util.List;

/**
 * The registered templates, by template id; menus by the id of their model.
 */
public interface TemplateRepository {

	/** the template; an unknown id is an error */
	ContentContext getTemplate(String templateId);

	/** the template or null */
	ContentContext findById(String templateId);

	/**
	 * Template ids listed under the given parent id.
	 */
	List<String> getTemplateIds(String parentId);
}

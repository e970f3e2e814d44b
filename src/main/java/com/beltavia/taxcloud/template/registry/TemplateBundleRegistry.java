package com.beltavia.taxcloud.template.registry;

import com.beltavia.taxcloud.model.registry.TemplateService;

/**
 * Takes the template services as they come and go.
 */
public interface TemplateBundleRegistry {

	void registerTemplates(TemplateService bundle);

	/**
	 * Counterpart of registerTemplates for the same service object.
	 */
	void unregisterTemplates(TemplateService bundle);
}

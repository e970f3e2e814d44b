package com.beltavia.taxcloud.view.template;

import com.beltavia.taxcloud.model.Element;

/**
 * Callback listener for receiving a template
 */
public interface TemplateListener {

	/**
	 * Callback target that receives the template Element itself, not its id.
	 */
	void onTemplate(Element t);
}

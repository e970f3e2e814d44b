package com.beltavia.taxcloud.template;

/**
 * A registered template, known by its template id; its texts are in the bundle of its group.
 */
public interface ContentContext {

	String getTemplateId();

	String getGroupId();
}

package com.beltavia.taxcloud.model.registry;

import com.beltavia.taxcloud.template.ContentContext;

import java.util.List;

/**
 * A group of templates, offered as a service.
 */
public interface TemplateService {

    String getGroupId();

    List<ContentContext> getTemplates();
}

/*
 * Collects the templates of one group id in a list and exposes them as a TemplateService;
 * getTemplates hands out the list itself, so changes callers make to it reach the registry.
 */
package com.beltavia.taxcloud.model.registry;

import com.beltavia.taxcloud.model.AbstractModel;
import com.beltavia.taxcloud.template.ContentContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates of one group.
 */
public class TemplateRegistry implements TemplateService {
    private String groupId;
    private List<ContentContext> templates = new ArrayList<>();

    @Override
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public List<ContentContext> getTemplates() {
        return templates;
    }

    /**
     * A model that is not a ContentContext throws ClassCastException, and the list stays
     * unchanged.
     */
    public void add(AbstractModel template) {
        templates.add((ContentContext) template);
    }
}

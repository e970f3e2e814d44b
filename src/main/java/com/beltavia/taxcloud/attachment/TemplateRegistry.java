/*
 * Keeps an in-memory index of templates by id and, for menu templates, of their ids grouped under
 * the model id, filled and emptied bundle by bundle. Every method is synchronized on the registry,
 * so the two maps change together.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.domain.DomainException;
import com.beltavia.taxcloud.model.registry.TemplateService;
import com.beltavia.taxcloud.template.ContentContext;
import com.beltavia.taxcloud.template.MenuTemplate;
import com.beltavia.taxcloud.template.registry.TemplateBundleRegistry;
import com.beltavia.taxcloud.template.registry.TemplateRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateRegistry implements TemplateRepository, TemplateBundleRegistry  {

    private final static Logger logger = LoggerFactory.getLogger(TemplateRepository.class);

    private Map<String, ContentContext> templatesById = new HashMap<>();
    
    /**
     * Only MenuTemplate ids appear here, keyed by model id; each list holds an id at most once,
     * and a list that becomes empty is removed.
     */
    private Map<String, List<String>> templateIdsByParent = new HashMap<>();

    @Override
    public synchronized ContentContext getTemplate(String templateId) {
        // Unlike findById, an unknown id raises a DomainException with UNKNOWN_TEMPLATE instead of
        // returning null.
        ContentContext result = templatesById.get(templateId);
        if (result == null) {
            throw new DomainException(DomainException.ErrorCode.UNKNOWN_TEMPLATE, "Unknown Template-ID",
                    new Object[]{templateId});
        }
        return result;
    }
    
    @Override
    public synchronized ContentContext findById(String templateId) {
        return templatesById.get(templateId);
    }

    @Override
    public synchronized List<String> getTemplateIds(String parentId) {
        List<String> result = templateIdsByParent.get(parentId);
        if (result == null) {
            result = new ArrayList<>();
        }
        // The result is a read-only wrapper around the stored list rather than a copy; an unknown
        // parent gives an empty list.
        return Collections.unmodifiableList(result);
    }

    public synchronized void registerTemplate(ContentContext template) {
        String id = template.getTemplateId();
        // A template whose id is already present replaces the earlier one in this map.
        templatesById.put(id, template);
        if (template instanceof MenuTemplate) {
            String parentId = ((MenuTemplate)template).getModelId();
            List<String> templateIds = templateIdsByParent.get(parentId);
            if (templateIds == null) {
                templateIds = new ArrayList<>();
                templateIdsByParent.put(parentId, templateIds);
            }
            if (!templateIds.contains(id)) {
                templateIds.add(id);
            }
        }
    }
    
    public synchronized void registerTemplates(TemplateService bundle) {
        for (ContentContext template : bundle.getTemplates()) {
        	registerTemplate(template);
        }
    }

    public synchronized void unregisterTemplates(TemplateService bundle) {
        if (bundle == null) {
            logger.warn("unbind called with NULL");
            return;
        }
        
        for (ContentContext t : bundle.getTemplates()) {
            String templateId = t.getTemplateId();
            ContentContext template = templatesById.get(templateId);
            // Removal happens only when the registered object is this very instance, so a template
            // that another bundle registered later under the same id stays in place.
            if (template == t) {
                templatesById.remove(templateId);
                if (t instanceof MenuTemplate) {
                    String parentId = ((MenuTemplate)t).getModelId();
                    List<String> templateIds = templateIdsByParent.get(parentId);
                    if (templateIds != null) {
                        templateIds.remove(templateId);
                        if (templateIds.isEmpty()) {
                            templateIdsByParent.remove(parentId);
                        }
                    }
                }
            }
        }
    } 
}

/*
 * A page template that holds its panes in insertion order, along with three flags that say which
 * data the page loads. getChildren exposes the pane list to tree walks over the template.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.template.ContentItem;
import com.beltavia.taxcloud.template.ContentTemplate;
import com.beltavia.taxcloud.template.NamedNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A page template: its panes and what data the page loads.
 */
public class TemplateModel extends Template implements ContentTemplate, ContentItem, NamedNode {
    /**
     * A string separate from the inherited id, identifier and templateId; no UUID format is
     * checked.
     */
    private String uuid;
    /**
     * All three load flags are primitives, each false unless a builder sets it.
     */
    private boolean loadAnchorsData;
    private boolean loadAttachmentsData;
    private boolean loadSubmissionData;
    private List<PaneModel> panes = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isLoadAnchorsData() {
        return loadAnchorsData;
    }

    public void setLoadAnchorsData(boolean loadAnchorsData) {
        this.loadAnchorsData = loadAnchorsData;
    }

    public boolean isLoadAttachmentsData() {
        return loadAttachmentsData;
    }

    public void setLoadAttachmentsData(boolean loadAttachmentsData) {
        this.loadAttachmentsData = loadAttachmentsData;
    }

    public boolean isLoadSubmissionData() {
        return loadSubmissionData;
    }

    public void setLoadSubmissionData(boolean loadSubmissionData) {
        this.loadSubmissionData = loadSubmissionData;
    }

    public List<PaneModel> getPanes() {
        return panes;
    }

    public void addPane(PaneModel pane) {
        panes.add(pane);
    }

    /**
     * Returns the same live list as getPanes, so the panes are the only children reported here.
     */
    @Override
    public List<PaneModel> getChildren() {
        return panes;
    }
}

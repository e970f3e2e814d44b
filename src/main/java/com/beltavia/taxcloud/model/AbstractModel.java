/*
 * Holds the state shared by every view model as plain mutable fields, each with one getter and one
 * setter. Nothing is checked, copied or defaulted, so every field stays null until a builder sets
 * it. Subclasses add their own fields on top of these. MenuModel overrides getId so that its id
 * comes from the template id instead of the id field.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.template.ContentNode;
import com.beltavia.taxcloud.template.SearchableNode;

/**
 * Base of the view models: ids, domain path, texts and help.
 */
public abstract class AbstractModel implements ContentNode, SearchableNode {
    /**
     * Kept apart from identifier, and the two are never linked here, so setting one leaves the
     * other unchanged. Read the id through getId, because a subclass may override it.
     */
    private String id;
    private String identifier;
    private String domainPath;
    private String scopeRewriteRules;
    /**
     * These three texts are TextModel objects, while the icon, help and search fields below are
     * raw strings.
     */
    private TextModel readableText;
    private TextModel label;
    private TextModel description;
    private String icon;
    /**
     * The help topic, title and text are independent fields, and nothing here requires them to be
     * set together.
     */
    private String helpTopic;
    private String helpTitle;
    private String helpText;
    private String searchTag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDomainPath() {
        return domainPath;
    }

    public void setDomainPath(String domainPath) {
        this.domainPath = domainPath;
    }

    public String getScopeRewriteRules() {
        return scopeRewriteRules;
    }

    public void setScopeRewriteRules(String scopeRewriteRules) {
        this.scopeRewriteRules = scopeRewriteRules;
    }

    public TextModel getReadableText() {
        return readableText;
    }

    public void setReadableText(TextModel readableText) {
        this.readableText = readableText;
    }

    public TextModel getLabel() {
        return label;
    }

    public void setLabel(TextModel label) {
        this.label = label;
    }

    public TextModel getDescription() {
        return description;
    }

    public void setDescription(TextModel description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHelpTopic() {
        return helpTopic;
    }

    public void setHelpTopic(String helpTopic) {
        this.helpTopic = helpTopic;
    }

    public String getHelpTitle() {
        return helpTitle;
    }

    public void setHelpTitle(String helpTitle) {
        this.helpTitle = helpTitle;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getSearchTag() {
        return searchTag;
    }

    public void setSearchTag(String searchTag) {
        this.searchTag = searchTag;
    }
}

// Stand-in for ui-definitions: base of the definition elements, with the attributes they share.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.EnumLabelPosition;
import com.beltavia.ui.definitions.domain.jaxb.EnumViewportSize;

import javax.xml.bind.annotation.XmlAttribute;

public class ContentElement {
    @XmlAttribute private String id;
    @XmlAttribute private String domainPath;
    @XmlAttribute private String identifier;
    @XmlAttribute private String scopeRewriteRules;
    @XmlAttribute private String enumId;
    @XmlAttribute private String properties;
    @XmlAttribute private String detailStateTemplateId;
    @XmlAttribute private Boolean hasNoTopMargin;
    @XmlAttribute private EnumLabelPosition layout;
    @XmlAttribute private EnumViewportSize viewportSize;
    private HeaderElement readableText;
    private HelpTopic helpTopic;
    private TextElement helpTitle;
    private TextElement helpText;
    private TextElement searchTag;
    private TextElement icon;
    private TextElement title;
    private TextElement hint;
    private OutputElement label;
    private OutputElement description;
    private OutputElement headerLabel;

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getScopeRewriteRules() {
        return scopeRewriteRules;
    }

    public String getEnumId() {
        return enumId;
    }

    public String getProperties() {
        return properties;
    }

    public String getDetailStateTemplateId() {
        return detailStateTemplateId;
    }

    public Boolean getHasNoTopMargin() {
        return hasNoTopMargin;
    }

    public EnumLabelPosition getLayout() {
        return layout;
    }

    public EnumViewportSize getViewportSize() {
        return viewportSize;
    }

    public HeaderElement getReadableText() {
        return readableText;
    }

    public HelpTopic getHelpTopic() {
        return helpTopic == null ? new HelpTopic() : helpTopic;
    }

    public TextElement getHelpTitle() {
        return helpTitle == null ? new TextElement() : helpTitle;
    }

    public TextElement getHelpText() {
        return helpText == null ? new TextElement() : helpText;
    }

    public TextElement getSearchTag() {
        return searchTag == null ? new TextElement() : searchTag;
    }

    public TextElement getIcon() {
        return icon;
    }

    public TextElement getTitle() {
        return title;
    }

    public TextElement getHint() {
        return hint;
    }

    public OutputElement getLabel() {
        return label;
    }

    public OutputElement getDescription() {
        return description;
    }

    public OutputElement getHeaderLabel() {
        return headerLabel;
    }

    public String getEffectiveDomainPath() {
        return domainPath;
    }
}

// Stand-in for ui-definitions: a menu item opening a template.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.EnumPageType;

import javax.xml.bind.annotation.XmlAttribute;

public class MenuItem extends MenuEntry {
    @XmlAttribute private String templateId;
    @XmlAttribute private Boolean hidden;
    @XmlAttribute private EnumPageType pageType;

    public String getTemplateId() {
        return templateId;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public EnumPageType getPageType() {
        return pageType;
    }
}

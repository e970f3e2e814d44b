// Stand-in for ui-definitions: a page template: its ids, dates and panes.
package com.beltavia.ui.definitions.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.datatype.XMLGregorianCalendar;

public class PageTemplate extends ContentElement {
    @XmlAttribute private String version;
    @XmlAttribute private String templateId;
    @XmlAttribute private String uuid;
    @XmlAttribute private String baseDomainPath;
    @XmlAttribute private XMLGregorianCalendar lastModified;
    @XmlAttribute private XMLGregorianCalendar lastCompiled;
    @XmlAttribute private Boolean loadAnchorsData;
    @XmlAttribute private Boolean loadAttachmentsData;
    @XmlAttribute private Boolean loadSubmissionData;
    @XmlElement(name = "pane") private List<PaneElement> panes = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getBaseDomainPath() {
        return baseDomainPath;
    }

    public XMLGregorianCalendar getLastModified() {
        return lastModified;
    }

    public XMLGregorianCalendar getLastCompiled() {
        return lastCompiled;
    }

    public Boolean getLoadAnchorsData() {
        return loadAnchorsData;
    }

    public Boolean getLoadAttachmentsData() {
        return loadAttachmentsData;
    }

    public Boolean getLoadSubmissionData() {
        return loadSubmissionData;
    }

    public List<PaneElement> getPanes() {
        return panes;
    }
}

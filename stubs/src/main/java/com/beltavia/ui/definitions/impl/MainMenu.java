// Stand-in for ui-definitions: the main menu of a model.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.datatype.XMLGregorianCalendar;

public class MainMenu extends MenuEntry {
    @XmlAttribute private String version;
    @XmlAttribute private String modelId;
    @XmlAttribute private String menuTemplateId;
    @XmlAttribute private XMLGregorianCalendar lastModified;
    @XmlAttribute private XMLGregorianCalendar lastCompiled;

    public String getVersion() {
        return version;
    }

    public String getModelId() {
        return modelId;
    }

    public String getMenuTemplateId() {
        return menuTemplateId;
    }

    public XMLGregorianCalendar getLastModified() {
        return lastModified;
    }

    public XMLGregorianCalendar getLastCompiled() {
        return lastCompiled;
    }
}

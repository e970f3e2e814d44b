// Stand-in for ui-definitions: a text given as a resource id or as plain text.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class TextElement {
    @XmlAttribute private String resourceId;
    @XmlAttribute private String text;

    public String getResourceId() {
        return resourceId;
    }

    public String getText() {
        return text;
    }
}

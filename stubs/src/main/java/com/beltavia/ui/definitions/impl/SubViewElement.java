// Stand-in for ui-definitions: a sub view with JSON parameters.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class SubViewElement extends ContentElement {
    @XmlAttribute private String subviewId;
    @XmlAttribute private String parameters;

    public String getSubviewId() {
        return subviewId;
    }

    public String getParameters() {
        return parameters;
    }
}

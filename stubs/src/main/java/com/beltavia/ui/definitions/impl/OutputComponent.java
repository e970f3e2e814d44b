// Stand-in for ui-definitions: an output text in a row.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.EnumHorizontalAlignment;

import javax.xml.bind.annotation.XmlAttribute;

public class OutputComponent extends AbstractComponent {
    @XmlAttribute private String resourceId;
    @XmlAttribute private String text;
    @XmlAttribute private EnumHorizontalAlignment alignH;

    public String getResourceId() {
        return resourceId;
    }

    public String getText() {
        return text;
    }

    public EnumHorizontalAlignment getAlignH() {
        return alignH;
    }
}

// Stand-in for ui-definitions: an output text with enumeration and alignment.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.EnumHorizontalAlignment;

import javax.xml.bind.annotation.XmlAttribute;

public class OutputElement extends HeaderElement {
    @XmlAttribute private String enumId;
    @XmlAttribute private EnumHorizontalAlignment alignH;

    public String getEnumId() {
        return enumId;
    }

    public EnumHorizontalAlignment getAlignH() {
        return alignH;
    }
}

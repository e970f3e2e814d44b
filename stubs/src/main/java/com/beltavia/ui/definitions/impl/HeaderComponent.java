// Stand-in for ui-definitions: a header text in a row.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.EnumStyle;

import javax.xml.bind.annotation.XmlAttribute;

public class HeaderComponent extends OutputComponent {
    @XmlAttribute private EnumStyle style;

    public EnumStyle getStyle() {
        return style;
    }
}

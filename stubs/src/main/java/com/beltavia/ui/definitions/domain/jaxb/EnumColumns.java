// Stand-in for ui-definitions: number of grid columns (of 12) an element spans.
package com.beltavia.ui.definitions.domain.jaxb;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EnumColumns {
    @XmlEnumValue("1") C1, @XmlEnumValue("2") C2, @XmlEnumValue("3") C3, @XmlEnumValue("4") C4,
    @XmlEnumValue("6") C6, @XmlEnumValue("8") C8, @XmlEnumValue("9") C9, @XmlEnumValue("12") C12;

    public String value() {
        return name().substring(1);
    }
}

// Stand-in for ui-definitions: format of a date input.
package com.beltavia.ui.definitions.domain.jaxb;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EnumDateFormat {
    @XmlEnumValue("dd.MM.yyyy") DAY("dd.MM.yyyy"),
    @XmlEnumValue("MM.yyyy") MONTH("MM.yyyy"),
    @XmlEnumValue("yyyy") YEAR("yyyy");

    private final String value;

    EnumDateFormat(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

// Stand-in for ui-definitions: a date input.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.EnumDateFormat;

import javax.xml.bind.annotation.XmlAttribute;

public class DateInputComponent extends AbstractInputComponent {
    @XmlAttribute private EnumDateFormat dateFormat;

    public EnumDateFormat getDateFormat() {
        return dateFormat;
    }
}

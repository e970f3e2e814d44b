// Stand-in for ui-definitions: a radio group over an enumeration.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class EnumRadioGroupComponent extends AbstractInputComponent {
    @XmlAttribute private Boolean required;
    private TextElement labelReset;

    public Boolean getRequired() {
        return required;
    }

    public TextElement getLabelReset() {
        return labelReset;
    }
}

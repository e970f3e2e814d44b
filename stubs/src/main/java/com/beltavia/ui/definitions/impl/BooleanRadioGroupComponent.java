// Stand-in for ui-definitions: a yes/no radio group.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class BooleanRadioGroupComponent extends AbstractInputComponent {
    @XmlAttribute private Boolean required;
    private TextElement labelTrue;
    private TextElement labelFalse;
    private TextElement labelReset;

    public Boolean getRequired() {
        return required;
    }

    public TextElement getLabelTrue() {
        return labelTrue;
    }

    public TextElement getLabelFalse() {
        return labelFalse;
    }

    public TextElement getLabelReset() {
        return labelReset;
    }
}

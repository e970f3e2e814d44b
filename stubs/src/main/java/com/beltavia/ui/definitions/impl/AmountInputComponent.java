// Stand-in for ui-definitions: an amount input.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.EnumRounding;

import javax.xml.bind.annotation.XmlAttribute;

public class AmountInputComponent extends AbstractInputComponent {
    @XmlAttribute private EnumRounding rounding;

    public EnumRounding getRounding() {
        return rounding;
    }
}

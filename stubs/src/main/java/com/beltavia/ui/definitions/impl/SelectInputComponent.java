// Stand-in for ui-definitions: a select box over an enumeration.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class SelectInputComponent extends AbstractInputComponent {
    @XmlAttribute private boolean nullable;

    public boolean isNullable() {
        return nullable;
    }
}

// Stand-in for ui-definitions: base of the components in a row.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.EnumColumns;

import javax.xml.bind.annotation.XmlAttribute;

public abstract class AbstractComponent extends ContentElement {
    @XmlAttribute private EnumColumns columns;

    public EnumColumns getColumns() {
        return columns;
    }
}

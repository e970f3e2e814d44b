// Stand-in for ui-definitions: a multiline text input.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class MultilineTextElement extends ContentElement {
    @XmlAttribute private boolean removed;
    @XmlAttribute private Integer visibleRows;

    public boolean isRemoved() {
        return removed;
    }

    public Integer getVisibleRows() {
        return visibleRows;
    }
}

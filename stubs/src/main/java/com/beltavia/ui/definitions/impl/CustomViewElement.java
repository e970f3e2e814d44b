// Stand-in for ui-definitions: a custom view in a pane.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class CustomViewElement extends ContentElement {
    @XmlAttribute private Boolean render;

    public Boolean getRender() {
        return render;
    }
}

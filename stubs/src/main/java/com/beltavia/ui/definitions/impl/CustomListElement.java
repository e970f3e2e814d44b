// Stand-in for ui-definitions: a list of custom views.
package com.beltavia.ui.definitions.impl;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class CustomListElement extends ContentElement {
    @XmlElement(name = "customView") private List<CustomViewElement> customElements;

    public List<CustomViewElement> getCustomElements() {
        return customElements;
    }
}

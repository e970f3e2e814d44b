// Stand-in for ui-definitions: a text bound to a domain path.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class HeaderElement extends TextElement {
    @XmlAttribute private String domainPath;

    public String getDomainPath() {
        return domainPath;
    }

    public String getEffectiveDomainPath() {
        return domainPath;
    }
}

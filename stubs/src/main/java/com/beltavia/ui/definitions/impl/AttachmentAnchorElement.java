// Stand-in for ui-definitions: an anchor for attachments.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class AttachmentAnchorElement extends ContentElement {
    @XmlAttribute private Boolean immutable;
    @XmlAttribute private String anchorIdentifier;
    @XmlAttribute private String snapShareTemplateId;

    public Boolean getImmutable() {
        return immutable;
    }

    public String getAnchorIdentifier() {
        return anchorIdentifier;
    }

    public String getSnapShareTemplateId() {
        return snapShareTemplateId;
    }
}

// Stand-in for ui-definitions: a pane of rows and lists.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.EnumLayoutType;
import com.beltavia.ui.definitions.domain.jaxb.EnumPaneStyle;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class PaneComponent extends AbstractComponent {
    @XmlAttribute private EnumLayoutType layoutType;
    @XmlAttribute private EnumPaneStyle style;
    @XmlElements({@XmlElement(name = "row", type = RowElement.class),
            @XmlElement(name = "dataList", type = DataListElement.class),
            @XmlElement(name = "objectList", type = ObjectListElement.class),
            @XmlElement(name = "custom", type = CustomElement.class),
            @XmlElement(name = "subView", type = SubViewElement.class),
            @XmlElement(name = "customView", type = CustomViewElement.class),
            @XmlElement(name = "customList", type = CustomListElement.class),
            @XmlElement(name = "attachmentAnchor", type = AttachmentAnchorElement.class),
            @XmlElement(name = "multilineText", type = MultilineTextElement.class)})
    private List<ContentElement> rowElements = new ArrayList<>();

    public EnumLayoutType getLayoutType() {
        return layoutType;
    }

    public EnumPaneStyle getStyle() {
        return style;
    }

    public List<ContentElement> getRowElements() {
        return rowElements;
    }
}

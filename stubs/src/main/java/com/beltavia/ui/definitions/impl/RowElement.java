// Stand-in for ui-definitions: a row of components.
package com.beltavia.ui.definitions.impl;

import com.beltavia.ui.definitions.domain.jaxb.EnumRowType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class RowElement extends ContentElement {
    @XmlAttribute private EnumRowType rowType;
    @XmlElements({@XmlElement(name = "text", type = TextInputComponent.class),
            @XmlElement(name = "amount", type = AmountInputComponent.class),
            @XmlElement(name = "count", type = CountInputComponent.class),
            @XmlElement(name = "checkbox", type = CheckboxComponent.class),
            @XmlElement(name = "date", type = DateInputComponent.class),
            @XmlElement(name = "select", type = SelectInputComponent.class),
            @XmlElement(name = "booleanRadio", type = BooleanRadioGroupComponent.class),
            @XmlElement(name = "enumRadio", type = EnumRadioGroupComponent.class),
            @XmlElement(name = "output", type = OutputComponent.class),
            @XmlElement(name = "header", type = HeaderComponent.class),
            @XmlElement(name = "strut", type = StrutComponent.class),
            @XmlElement(name = "pane", type = PaneComponent.class),
            @XmlElement(name = "card", type = CardComponent.class),
            @XmlElement(name = "custom", type = CustomComponent.class),
            @XmlElement(name = "image", type = ImageComponent.class)})
    private List<AbstractComponent> components = new ArrayList<>();

    public EnumRowType getRowType() {
        return rowType;
    }

    public List<AbstractComponent> getComponents() {
        return components;
    }
}

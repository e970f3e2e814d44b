// Stand-in for ui-definitions: a list of objects with add and move buttons.
package com.beltavia.ui.definitions.impl;

import javax.xml.bind.annotation.XmlAttribute;

public class ObjectListElement extends ContentElement {
    @XmlAttribute private Boolean showButtons;
    @XmlAttribute private Boolean canMoveItems;
    @XmlAttribute private String groupName;
    @XmlAttribute private String addButtonText;
    private TextElement addButtonDescription;
    private OutputElement emptyDescription;
    private OutputElement primaryText;
    private OutputElement secondaryText1;
    private OutputElement secondaryText2;

    public Boolean getShowButtons() {
        return showButtons;
    }

    public Boolean getCanMoveItems() {
        return canMoveItems;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAddButtonText() {
        return addButtonText;
    }

    public TextElement getAddButtonDescription() {
        return addButtonDescription;
    }

    public OutputElement getEmptyDescription() {
        return emptyDescription;
    }

    public OutputElement getPrimaryText() {
        return primaryText;
    }

    public OutputElement getSecondaryText1() {
        return secondaryText1;
    }

    public OutputElement getSecondaryText2() {
        return secondaryText2;
    }
}

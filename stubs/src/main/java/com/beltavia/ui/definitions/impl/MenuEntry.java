// Stand-in for ui-definitions: an entry of a menu, holding the entries below it.
package com.beltavia.ui.definitions.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class MenuEntry extends ContentElement {
    @XmlElement(name = "item", type = MenuItem.class) private List<MenuEntry> menuItems = new ArrayList<>();

    public List<MenuEntry> getMenuItems() {
        return menuItems;
    }
}

// Stand-in for ui-definitions: layout of a pane.
package com.beltavia.ui.definitions.domain.jaxb;

public enum EnumLayoutType {
    REGULAR, COLLAPSIBLE, CARDS, LIST
}

// Stand-in for ui-definitions: border style of a pane.
package com.beltavia.ui.definitions.domain.jaxb;

public enum EnumPaneStyle {
    PLAIN, LINED, LINED_WITH_BACKGROUND
}

// Stand-in for ui-definitions: horizontal alignment of a text.
package com.beltavia.ui.definitions.domain.jaxb;

public enum EnumHorizontalAlignment {
    LEFT, CENTER, RIGHT
}

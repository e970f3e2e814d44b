// Stand-in for ui-definitions: style of a header text.
package com.beltavia.ui.definitions.domain.jaxb;

public enum EnumStyle {
    H1, H2, H3;

    public String value() {
        return name();
    }
}

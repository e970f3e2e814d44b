// Stand-in for ui-definitions: kind of a row in a pane.
package com.beltavia.ui.definitions.domain.jaxb;

public enum EnumRowType {
    REGULAR, HEADER, FOOTER, TABLE_HEADER, ROW_WITH_HEADER
}

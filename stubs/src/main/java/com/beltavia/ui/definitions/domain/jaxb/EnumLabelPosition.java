// Stand-in for ui-definitions: where an input's label stands.
package com.beltavia.ui.definitions.domain.jaxb;

public enum EnumLabelPosition {
    TOP_LABEL, LEADING_LABEL
}

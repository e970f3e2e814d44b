// Stand-in for ui-definitions: viewport size from which a leading label applies.
package com.beltavia.ui.definitions.domain.jaxb;

public enum EnumViewportSize {
    XS, SM, MD, LG, LX
}

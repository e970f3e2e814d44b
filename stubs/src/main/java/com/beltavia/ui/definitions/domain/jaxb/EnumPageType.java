// Stand-in for ui-definitions: kind of page a menu item opens.
package com.beltavia.ui.definitions.domain.jaxb;

public enum EnumPageType {
    PAGE, SUMMARY, OVERVIEW;

    public String value() {
        return name();
    }
}

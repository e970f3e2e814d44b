// Stand-in for the maker's message library: the category of a message text.
package com.beltavia.core.i18n.message;

public enum MessageCategory {
    Consistency, Anchor, Enumeration
}

// Stand-in for the maker's message library: a module's message texts by category, language and key.
package com.beltavia.core.i18n.message;

import java.util.Locale;

public interface MessageService {

    /** the text, with the arguments formatted in when given; null if there is none */
    String getMessage(MessageCategory category, Locale locale, String key, Object... args);
}

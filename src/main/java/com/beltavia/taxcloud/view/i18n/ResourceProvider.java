/*
 * Read access to the language list and to a LocaleStrings record, by key and language.
 */
package com.beltavia.taxcloud.view.i18n;

import java.util.List;

public interface ResourceProvider {
	List<String> getLanguages();

	LocaleStrings getStrings(String key, String lang);
}

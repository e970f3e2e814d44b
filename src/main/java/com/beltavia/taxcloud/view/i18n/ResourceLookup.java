/*
 * Read access to the language list and to one entry's text, by entry name and language.
 */
package com.beltavia.taxcloud.view.i18n;

import java.util.List;

public interface ResourceLookup {
	List<String> getLanguages();

	String findEntry(String name, String lang);
}

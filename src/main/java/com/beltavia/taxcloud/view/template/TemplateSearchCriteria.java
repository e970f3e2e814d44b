/*
 * Mutable holder for a search text and a language, both null until set.
 */
package com.beltavia.taxcloud.view.template;

public class TemplateSearchCriteria {
	private String search;
	private String lang;

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	@Override
	public String toString() {
		return "TemplateSearchCriteria [search=" + search + ", lang=" + lang + "]";
	}

}

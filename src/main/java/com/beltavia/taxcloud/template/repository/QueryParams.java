package com.beltavia.taxcloud.template.repository;

/**
 * A search of the templates: the words and the language of the texts.
 */
public class QueryParams {

	/**
	 * Both stay null until set.
	 */
	private String searchText;
	private String language;

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}

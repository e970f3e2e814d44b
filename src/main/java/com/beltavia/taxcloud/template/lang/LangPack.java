package com.beltavia.taxcloud.template.lang;

import java.util.List;

/** texts by key and language that a module hands in; no model ids: for all models */
public interface LangPack {

	List<String> getModelIds();

	/**
	 * Takes the key first, then the language.
	 */
	String lookup(String key, String language);

}

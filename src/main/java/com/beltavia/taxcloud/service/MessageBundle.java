package com.beltavia.taxcloud.service;

/**
 * Texts are looked up per model id and language tag.
 */
public interface MessageBundle {

	/** the text of a key in a language, with the arguments formatted in; null if there is none */
	String translate(String modelId, String languageTag, String key, Object... objects);

}

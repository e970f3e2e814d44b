package com.beltavia.taxcloud.service;

/**
 * Texts by model, language and key.
 */
public interface MessageBundle {

	String translate(String modelId, String languageTag, String key, Object... objects);
}

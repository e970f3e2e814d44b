package com.beltavia.taxcloud.service;

public interface MessageFormatter {

	/** looks up a message form message resource bundle */
	String format(String code, String lang, String defaultMessage, Object... args);

}

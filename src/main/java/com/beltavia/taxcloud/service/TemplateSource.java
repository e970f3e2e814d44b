/*
 * Loads template enum values for a language, node, file type and locale.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.dto.EnumValue;

import java.util.List;
import java.util.Locale;

public interface TemplateSource {

	List<EnumValue> loadTemplates(String language, String node, String fileType, Locale locale);
	
}

package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.dto.EnumValue;

import java.util.List;
import java.util.Locale;

/**
 * Enumeration values are looked up per model, per enumeration id and per locale.
 */
public interface EnumLookupService {

	/** the values of a static enumeration with their translated labels */
	List<EnumValue> getEnumValues(String modelId, String enumId, String prefix, Locale locale);

}

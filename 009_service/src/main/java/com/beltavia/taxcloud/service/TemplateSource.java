package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.dto.EnumValueDto;

import java.util.List;
import java.util.Locale;

public interface TemplateSource {

	List<EnumValueDto> loadTemplates(String language, String node, String fileType, Locale locale);
	
}

// Stand-in for the maker's module API: reads a module's meta data (year, names, ...) from a data model.
package com.beltavia.module.domain.api;

import com.beltavia.core.domain.context.ContextSource;

import java.util.Map;

public interface MetaDataExtractor {
    Map<String, Object> extractMetaData(ContextSource source);
}

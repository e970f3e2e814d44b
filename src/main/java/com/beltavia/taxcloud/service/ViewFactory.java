/*
 * Builds one EntityContainerDto from a template name, a session id, a request context, a scope, a
 * locale and a collection of data entries.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.core.datamodel.DataEntry;
import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.taxcloud.dto.EntityContainerDto;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

/** interface for factory that generates views */
public interface ViewFactory {
	
	EntityContainerDto createView(String template, UUID sessionId, RequestContext ctx, ScopeId scope, Locale locale, Collection<DataEntry> entries);

}

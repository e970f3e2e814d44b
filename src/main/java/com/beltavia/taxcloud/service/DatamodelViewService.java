package com.beltavia.taxcloud.service;

import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.core.datamodel.ScopeKey;
import com.beltavia.taxcloud.dto.DataForView;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

/**
 * The data a view of a template shows.
 */
public interface DatamodelViewService {

	/** the whole data model, or only one scope when scopeId is given; scopes limits the entities looked up (null: all) */
	DataForView getDataForView(String templateName, UUID sessionId, DomainContext context, ScopeId scopeId, Locale locale, Collection<ScopeKey> scopes);
}

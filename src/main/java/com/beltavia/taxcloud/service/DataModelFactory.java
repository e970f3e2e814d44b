package com.beltavia.taxcloud.service;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.domain.DomainModel;

/** makes the context of a data model of a domain model */
public interface DataModelFactory {

	/**
	 * Pairs one domain model with one data model in a single context.
	 */
	DomainContext createQuery(DomainModel domainModel, DataModel dataModel);
}

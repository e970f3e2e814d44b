package com.beltavia.taxcloud.service;

import com.beltavia.core.domain.DomainModel;

/** the domain models of the modules bound */
public interface DomainModelService {

	/**
	 * Looks up the domain model registered under this id.
	 */
	DomainModel getDomainModel(String id);
}

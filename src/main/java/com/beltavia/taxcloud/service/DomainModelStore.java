/*
 * Declares lookup of a domain model by id, plus adding and removing domain models.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.core.domain.DomainModel;

public interface DomainModelStore {

	DomainModel findModel(String id);

	void addModel(DomainModel model);

	void removeModel(DomainModel model);

}

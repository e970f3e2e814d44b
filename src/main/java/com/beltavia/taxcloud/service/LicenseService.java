package com.beltavia.taxcloud.service;

import com.beltavia.module.domain.api.DomainModelPackage;

/**
 * Hands out a domain model package by the id of its model.
 */
public interface LicenseService {

	/** the package a module handed in for the domain model */
	DomainModelPackage getModel(String modelId);

}

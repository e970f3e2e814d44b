/*
 * Builds a Locator from three strings.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.taxcloud.model.locator.Locator;

public interface LocatorFactory {

	public Locator createLocator(String s, String d, String e);
	
}

/*
 * Finds a module descriptor by module name.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.module.domain.api.ModuleDescriptor;

public interface ModuleLookup {
	
	ModuleDescriptor findModule(String moduleName);

}

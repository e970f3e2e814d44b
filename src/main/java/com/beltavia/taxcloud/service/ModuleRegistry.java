/*
 * Gets a module by domain id and lists module names.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.module.domain.api.Module;

import java.util.List;

public interface ModuleRegistry {

	Module getModule(String domainId);

	List<String> listModuleNames();

}

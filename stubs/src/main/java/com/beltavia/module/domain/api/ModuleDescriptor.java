// Stand-in for the maker's module API: the description of a tax-form module.
package com.beltavia.module.domain.api;

public interface ModuleDescriptor {
}

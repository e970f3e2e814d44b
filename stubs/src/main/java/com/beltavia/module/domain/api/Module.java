// Stand-in for the maker's module API: a tax-form module.
package com.beltavia.module.domain.api;

public interface Module {
}

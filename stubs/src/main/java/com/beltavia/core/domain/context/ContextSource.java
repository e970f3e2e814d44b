// Stand-in for the maker's domain-model engine: a source of contexts on one data model.
package com.beltavia.core.domain.context;

public interface ContextSource {

    ConsistencyState getRootScope();

    DomainContext createDataModel();
}

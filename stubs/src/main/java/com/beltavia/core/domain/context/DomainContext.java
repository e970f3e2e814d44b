// Stand-in for the maker's domain-model engine: a view of a data model in one scope.
package com.beltavia.core.domain.context;

import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.datamodel.ScopeId;

public interface DomainContext {

    DataModel getDataModel();

    ElementScope getScope();

    /** the scope if the data model holds it, else null */
    ElementScope getElementScope();

    DomainContext withScope(ScopeId scope);

    /** ends a change: the consistency of the data model is checked again */
    void commit();

    ConsistencyState getConsistencyState();

    /** the findings added and removed by the last check */
    ConsistencyState getChanges();
}

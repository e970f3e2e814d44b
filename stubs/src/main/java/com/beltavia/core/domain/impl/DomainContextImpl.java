// Stand-in for the maker's domain-model engine: a context on a data model; commit checks consistency when a mode is set.
package com.beltavia.core.domain.impl;

import com.beltavia.core.consistency.model.ConsistencyMode;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.core.domain.context.ConsistencyState;
import com.beltavia.core.domain.context.DomainContext;

public class DomainContextImpl implements DomainContext {
    private final DataModel dataModel;
    private final ElementScope scope;
    private final ConsistencyMode mode;

    public DomainContextImpl(DataModel dataModel, ElementScope scope, ConsistencyMode mode) {
        this.dataModel = dataModel;
        this.scope = scope;
        this.mode = mode;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    public ElementScope getScope() {
        return scope;
    }

    public ElementScope getElementScope() {
        return dataModel.getElementScopeData(scope) != null ? scope : null;
    }

    public DomainContext withScope(ScopeId scope) {
        return new DomainContextImpl(dataModel, (ElementScope) scope, mode);
    }

    public void commit() {
        ConsistencyState state = dataModel.getConsistencyState();
        if (mode != null && state.getService() != null) {
            state.update(state.getService().getProblems(withScope(dataModel.getRootScope()), null));
        }
    }

    public ConsistencyState getConsistencyState() {
        return dataModel.getConsistencyState();
    }

    public ConsistencyState getChanges() {
        return dataModel.getConsistencyState();
    }
}

// Stand-in for the maker's domain-model engine: an entity whose data lies in element scopes (struct or array).
package com.beltavia.core.domain;

import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.context.DomainContext;

import java.util.List;

public abstract class DomainParentEntity extends DomainEntity {

    protected DomainParentEntity(String path) {
        super(path, null);
    }

    public abstract List<ElementScope> getElementScopes(DomainContext context);
}

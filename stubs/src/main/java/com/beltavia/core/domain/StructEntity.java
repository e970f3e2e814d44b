// Stand-in for the maker's domain-model engine: a struct entity, held in the scope of its parent.
package com.beltavia.core.domain;

import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.context.DomainContext;

import java.util.Collections;
import java.util.List;

public class StructEntity extends DomainParentEntity {

    public StructEntity(String path) {
        super(path);
    }

    public ElementScope getElementScope(DomainContext context, int index) {
        return index == 0 ? context.getElementScope() : null;
    }

    public List<ElementScope> getElementScopes(DomainContext context) {
        return Collections.singletonList(getElementScope(context, 0));
    }
}

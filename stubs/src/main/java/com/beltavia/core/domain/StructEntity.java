// Stand-in for the maker's domain-model engine: a struct entity, held in the scope of its parent.
package com.beltavia.core.domain;

import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.context.DomainContext;

public class StructEntity extends DomainEntity {

    public StructEntity(String path) {
        super(path, null);
    }

    public ElementScope getElementScope(DomainContext context, int index) {
        return index == 0 ? context.getElementScope() : null;
    }
}

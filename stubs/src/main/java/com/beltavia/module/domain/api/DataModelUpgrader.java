// Stand-in for the maker's module API: raises a data model to the domain model's upgrade level.
package com.beltavia.module.domain.api;

import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.domain.context.DomainContext;

public interface DataModelUpgrader {
    void upgrade(DomainModel domainModel, DomainContext context);
}

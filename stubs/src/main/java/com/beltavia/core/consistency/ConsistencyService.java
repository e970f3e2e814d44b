// Stand-in for the maker's domain-model engine: a module's consistency cases, checked over a data model.
package com.beltavia.core.consistency;

import com.beltavia.core.consistency.model.ConsistencyFinding;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.DomainEntity;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.domain.context.ConsistencyState;
import com.beltavia.core.domain.context.DomainContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ConsistencyService {
    private final DomainModel domainModel;
    private final Map<String, ConsistencyCase> cases = new LinkedHashMap<>();

    public ConsistencyService(DomainModel domainModel) {
        this.domainModel = domainModel;
    }

    public ConsistencyService addCase(ConsistencyCase consistencyCase) {
        cases.put(consistencyCase.getPath(), consistencyCase);
        return this;
    }

    public ConsistencyCase findCase(String path) {
        return cases.get(path);
    }

    /** the failing cases in every scope they apply to; modes null or empty checks all cases */
    public Collection<ConsistencyFinding> getProblems(DomainContext context, Set<CheckMode> modes) {
        List<ConsistencyFinding> findings = new ArrayList<>();
        for (ConsistencyCase consistencyCase : cases.values()) {
            if (modes != null && !modes.isEmpty() && !modes.contains(consistencyCase.getMode())) {
                continue;
            }
            String path = consistencyCase.getPath();
            DomainEntity entity = domainModel.findEntity(path);
            while (entity == null && path.lastIndexOf('/') > 0) {
                path = StringUtils.substringBeforeLast(path, "/");
                entity = domainModel.findEntity(path);
            }
            for (ElementScope scope : new ArrayList<>(context.getDataModel().getScopes())) {
                String arrayPath = entity != null ? entity.getArrayPath() : null;
                if (Objects.equals(arrayPath, scope.getArrayPath()) && Boolean.FALSE.equals(consistencyCase.getValid(context.withScope(scope)))) {
                    findings.add(new ConsistencyFinding(consistencyCase.getPath(), scope));
                }
            }
        }
        return findings;
    }

    /** takes the data model under this service's checks */
    public void upgradeDataModel(DomainContext context) {
        ConsistencyState state = context.getConsistencyState();
        state.setService(this);
        state.update(getProblems(context, null));
    }
}

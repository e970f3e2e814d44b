// Stand-in for the maker's domain-model engine: a data model's consistency findings and the change of the last check.
package com.beltavia.core.domain.context;

import com.beltavia.core.consistency.ConsistencyService;
import com.beltavia.core.consistency.model.ConsistencyFinding;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ConsistencyState implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient ConsistencyService service;
    private Set<ConsistencyFinding> findings = new LinkedHashSet<>();
    private Set<ConsistencyFinding> added = new LinkedHashSet<>();
    private Set<ConsistencyFinding> removed = new LinkedHashSet<>();

    public ConsistencyService getService() {
        return service;
    }

    public void setService(ConsistencyService service) {
        this.service = service;
    }

    public Set<ConsistencyFinding> getFindings() {
        return findings;
    }

    public Set<ConsistencyFinding> getAdded() {
        return added;
    }

    public Set<ConsistencyFinding> getRemoved() {
        return removed;
    }

    public void update(Collection<ConsistencyFinding> current) {
        added = new LinkedHashSet<>(current);
        added.removeAll(findings);
        removed = new LinkedHashSet<>(findings);
        removed.removeAll(current);
        findings = new LinkedHashSet<>(current);
    }
}

// Stand-in for the maker's domain-model engine: a consistency case that fails in one scope.
package com.beltavia.core.consistency.model;

import com.beltavia.core.datamodel.ElementScope;

import java.io.Serializable;
import java.util.Objects;

public class ConsistencyFinding implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String path;
    private final ElementScope scope;

    public ConsistencyFinding(String path, ElementScope scope) {
        this.path = path;
        this.scope = scope;
    }

    public String getPath() {
        return path;
    }

    public ElementScope getScope() {
        return scope;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConsistencyFinding && path.equals(((ConsistencyFinding) o).path)
                && scope.equals(((ConsistencyFinding) o).scope);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, scope);
    }
}

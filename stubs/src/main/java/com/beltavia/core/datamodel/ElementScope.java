// Stand-in for the maker's domain-model engine: an element scope, the root or one element of an array entity.
package com.beltavia.core.datamodel;

import java.io.Serializable;

public class ElementScope implements ScopeId, Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String arrayPath;
    private final ElementScope parent;

    public ElementScope(String id, String arrayPath, ElementScope parent) {
        this.id = id;
        this.arrayPath = arrayPath;
        this.parent = parent;
    }

    /** path of the array entity this scope is an element of, null for the root */
    public String getArrayPath() {
        return arrayPath;
    }

    public ElementScope getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ElementScope && id.equals(((ElementScope) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}

// Stand-in for the maker's domain-model engine: the identifier of an attachment anchor.
package com.beltavia.core.attachment.anchors;

import java.io.Serializable;

public class AnchorKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;

    public AnchorKey(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AnchorKey && id.equals(((AnchorKey) o).id);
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

// Stand-in for the maker's domain-model engine: the anchors a module defines.
package com.beltavia.core.attachment.anchors.definition;

import com.beltavia.core.attachment.anchors.Anchor;

import java.util.Arrays;
import java.util.List;

public class AnchorDefinitions {
    private final List<Anchor> anchors;

    public AnchorDefinitions(Anchor... anchors) {
        this.anchors = Arrays.asList(anchors);
    }

    public List<Anchor> getAnchors() {
        return anchors;
    }
}

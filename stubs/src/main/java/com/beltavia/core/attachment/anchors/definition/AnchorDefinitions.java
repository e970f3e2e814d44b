// Stand-in for the maker's domain-model engine: the anchors a module defines.
package com.beltavia.core.attachment.anchors.definition;

import com.beltavia.core.attachment.anchors.Anchor;

import java.util.ArrayList;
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

    public List<String> getAnchorIds() {
        List<String> ids = new ArrayList<>();
        for (Anchor anchor : anchors) {
            ids.add(anchor.getIdentifier().toString());
        }
        return ids;
    }

    /** the anchor with this id or null */
    public Anchor getAnchor(String id) {
        for (Anchor anchor : anchors) {
            if (anchor.getIdentifier().toString().equals(id)) {
                return anchor;
            }
        }
        return null;
    }
}

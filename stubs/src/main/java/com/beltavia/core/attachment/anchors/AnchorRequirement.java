// Stand-in for the maker's domain-model engine: whether an anchor needs an attachment.
package com.beltavia.core.attachment.anchors;

public enum AnchorRequirement {
    MANDATORY, OPTIONAL
}

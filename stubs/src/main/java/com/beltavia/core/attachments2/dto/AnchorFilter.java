// Stand-in for the maker's attachment library: which anchor instances to find.
package com.beltavia.core.attachments2.dto;

public class AnchorFilter {
    private String anchorId;

    /** null finds the instances of every anchor */
    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }
}

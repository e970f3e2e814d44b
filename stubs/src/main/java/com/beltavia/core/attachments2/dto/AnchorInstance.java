// Stand-in for the maker's attachment library: an anchor that applies to a data model, in one scope.
package com.beltavia.core.attachments2.dto;

import com.beltavia.core.datamodel.ScopeId;

import java.util.List;

public class AnchorInstance {
    private final String anchorId;
    private final String domainPath;
    private final ScopeId scopeId;
    private final int sort;
    private final String descriptionKey;
    private final List<AnchorField> fields;

    public AnchorInstance(String anchorId, String domainPath, ScopeId scopeId, int sort, String descriptionKey, List<AnchorField> fields) {
        this.anchorId = anchorId;
        this.domainPath = domainPath;
        this.scopeId = scopeId;
        this.sort = sort;
        this.descriptionKey = descriptionKey;
        this.fields = fields;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public String getDomainPath() {
        return domainPath;
    }

    public ScopeId getScopeId() {
        return scopeId;
    }

    public int getSort() {
        return sort;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    /** the descriptions here take no parameters */
    public List<?> getDescriptionParams() {
        return null;
    }

    public List<AnchorField> getFields() {
        return fields;
    }
}

// Stand-in for the maker's attachment library: a field of the data model shown with an anchor.
package com.beltavia.core.attachments2.dto;

import com.beltavia.core.datamodel.ScopeId;

import java.util.List;

public class AnchorField {
    private final String domainPath;
    private final ScopeId scopeId;
    private final String entityType;
    private final Object value;
    private final boolean active;
    private final boolean enabled;

    public AnchorField(String domainPath, ScopeId scopeId, String entityType, Object value, boolean active, boolean enabled) {
        this.domainPath = domainPath;
        this.scopeId = scopeId;
        this.entityType = entityType;
        this.value = value;
        this.active = active;
        this.enabled = enabled;
    }

    /** a field is known by its domain path */
    public String getId() {
        return domainPath;
    }

    public String getDomainPath() {
        return domainPath;
    }

    public ScopeId getScopeId() {
        return scopeId;
    }

    public String getEntityType() {
        return entityType;
    }

    public Object getValue() {
        return value;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** the anchors here limit no field's length */
    public Integer getMaxLength() {
        return null;
    }

    /** the anchors here offer no choices */
    public List<String> getEnumeration() {
        return null;
    }

    /** the fields here carry no description */
    public String getDescriptionKey() {
        return null;
    }

    public List<?> getDescriptionParams() {
        return null;
    }
}

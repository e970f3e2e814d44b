/*
 * Declares what one open data model session offers on top of DomainContext: edits to scoped
 * overrides and to array elements, attachment and anchor lookups by locale, consistency problems
 * with their constraints, and the meta data and attachment store. The services take the session as
 * their context.
 */
package com.beltavia.taxcloud.session;

import com.beltavia.core.attachment.anchors.Anchor;
import com.beltavia.core.attachment.anchors.AnchorKey;
import com.beltavia.core.attachments2.api.AttachmentStore;
import com.beltavia.core.consistency.CheckMode;
import com.beltavia.core.consistency.model.ConsistencyFinding;
import com.beltavia.core.datamodel.ConstraintValue;
import com.beltavia.taxcloud.dto.AnchorInfo;
import com.beltavia.taxcloud.dto.ConsistencyProblem;
import com.beltavia.taxcloud.service.DomainContext;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A session on one data model: values, arrays, attachments, anchors and consistency; the context the services take.
 */
public interface Session extends DomainContext
{
    void resetOverride(String path, String scope);

    void removeElementScope(String path, String scope, String element);

    void moveElementScope(String path, String scope, String element, int index);

    boolean hasAttachments();

    List<AnchorInfo> getAnchors(Locale locale);

    List<AnchorInfo> getAnchorsByMode(Locale locale, boolean mandatory);

    AnchorInfo getAnchor(Locale locale, String category);

    /**
     * Takes a core AnchorKey and returns the core Anchor, while getAnchor and getAnchors return
     * AnchorInfo DTOs, either looked up by category or listed.
     */
    Anchor findAnchor(AnchorKey anchor, Locale locale);

    List<ConsistencyProblem> getConsistencyProblems(Locale locale, boolean changesOnly, Set<CheckMode> modes);

    /**
     * Maps a single core finding to constraint values, whereas getConsistencyProblems returns
     * DTOs.
     */
    Set<ConstraintValue> getCaseConstraints(ConsistencyFinding finding);

    Map<String, Object> getMetaData();

    AttachmentStore getAttachmentStore();
}

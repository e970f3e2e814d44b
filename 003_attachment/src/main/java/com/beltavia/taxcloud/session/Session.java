package com.beltavia.taxcloud.session;

import com.beltavia.core.attachment.anchors.Anchor;
import com.beltavia.core.attachment.anchors.AnchorKey;
import com.beltavia.core.attachments2.api.AttachmentStore;
import com.beltavia.core.consistency.CheckMode;
import com.beltavia.core.consistency.model.ConsistencyFinding;
import com.beltavia.core.datamodel.ConstraintValue;
import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.domain.enumeration.Enumeration;
import com.beltavia.taxcloud.dto.AnchorInfo;
import com.beltavia.taxcloud.dto.Attachment;
import com.beltavia.taxcloud.dto.ConsistencyProblem;
import com.beltavia.taxcloud.dto.FieldInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A session on one data model: values, arrays, attachments, anchors and consistency.
 */
public interface Session
{
    FieldInfo getField(String path, String scope);

    void setValue(String path, String scope, Object value);

    void resetOverride(String path, String scope);

    List<String> getElementScopes(String path, String scope);

    ElementScope insertElementScope(String path, String scope);

    void removeElementScope(String path, String scope, String element);

    void moveElementScope(String path, String scope, String element, int index);

    boolean hasAttachments();

    List<Attachment> getAttachments();

    Attachment getAttachment(String elementScope);

    void setAttachment(Attachment attachment, String elementScope);

    String addAttachment(Attachment attachment);

    void removeAttachment(String elementScope);

    Attachment attachmentFromMap(String cid, Map<String, Object> fieldInfo);

    List<AnchorInfo> getAnchors(Locale locale);

    List<AnchorInfo> getAnchorsByMode(Locale locale, boolean mandatory);

    AnchorInfo getAnchor(Locale locale, String category);

    List<AnchorInfo> getAnchorsForStatement(Locale locale, boolean mandatory);

    Anchor findAnchor(AnchorKey anchor, Locale locale);

    List<ConsistencyProblem> getConsistencyProblems(Locale locale, boolean changesOnly, Set<CheckMode> modes);

    Set<ConstraintValue> getCaseConstraints(ConsistencyFinding finding);

    Enumeration getEnumerationData2(String path, String scope);

    List<String> getStaticEnumeration(String name);

    Map<String, Object> getMetaData();

    AttachmentStore getAttachmentStore();
}

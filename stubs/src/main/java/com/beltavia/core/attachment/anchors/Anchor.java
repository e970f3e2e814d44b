// Stand-in for the maker's domain-model engine: an attachment anchor a module defines, with its form codes.
package com.beltavia.core.attachment.anchors;

import com.beltavia.core.datamodel.ElementScope;

public class Anchor implements Cloneable {
    private AnchorKey identifier;
    private ElementScope scope;
    private final String category;
    private final boolean mandatory;
    private String labelKey;
    private String label;
    private String condition;
    private String topic;
    private String subtopic;
    private String fieldCode;
    private String extraCode;
    private String formName;
    private String controlId;

    public Anchor(String identifier, String category, boolean mandatory) {
        this.identifier = new AnchorKey(identifier);
        this.category = category;
        this.mandatory = mandatory;
    }

    /** a copy carrying the label in one language */
    public Anchor withLabel(String label) {
        try {
            Anchor copy = (Anchor) clone();
            copy.label = label;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** a copy for one scope in which the anchor applies; outside the root scope its identifier names the anchor and that scope */
    public Anchor inScope(ElementScope scope) {
        Anchor copy = withLabel(label);
        copy.scope = scope;
        if (scope.getParent() != null) {
            copy.identifier = new AnchorKey(identifier + "@" + scope);
        }
        return copy;
    }

    /** the scope of an instance, null for the definition */
    public ElementScope getScope() {
        return scope;
    }

    public AnchorKey getIdentifier() {
        return identifier;
    }

    public String getCategory() {
        return category;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelKey() {
        return labelKey;
    }

    public void setLabelKey(String labelKey) {
        this.labelKey = labelKey;
    }

    /** path of a root value; the anchor applies while that value is set and not false (null: always) */
    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSubtopic() {
        return subtopic;
    }

    public void setSubtopic(String subtopic) {
        this.subtopic = subtopic;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    private String anchorPath;
    private String origin;

    /** the array entity whose elements' ref values name the anchor's attachments; relative to the origin unless it starts with '/' */
    public String getAnchorPath() {
        return anchorPath;
    }

    public void setAnchorPath(String anchorPath) {
        this.anchorPath = anchorPath;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public AnchorRequirement getModalityType() {
        return mandatory ? AnchorRequirement.MANDATORY : AnchorRequirement.OPTIONAL;
    }
}

/*
 * Describes a component that marks where attachments are added. It carries its own identifier,
 * template id, label and description as plain strings, next to the TextModel label and description
 * inherited from AbstractModel.
 */
package com.beltavia.taxcloud.model;

/**
 * An anchor where attachments are added.
 */
public class AttachmentAnchorModel extends ComponentModel {
    /**
     * Separate from the id and identifier inherited from AbstractModel; setting one does not touch
     * the others.
     */
    private String anchorIdentifier;
    private String snapShareTemplateId;
    private String labelText;
    private String descriptionText;
    /**
     * Primitive flag, false until setImmutable(true) is called; unlike the string fields it can
     * never be null.
     */
    private boolean immutable;

    public String getAnchorIdentifier() {
        return anchorIdentifier;
    }

    public void setAnchorIdentifier(String anchorIdentifier) {
        this.anchorIdentifier = anchorIdentifier;
    }

    public String getSnapShareTemplateId() {
        return snapShareTemplateId;
    }

    public void setSnapShareTemplateId(String snapShareTemplateId) {
        this.snapShareTemplateId = snapShareTemplateId;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public boolean isImmutable() {
        return immutable;
    }

    public void setImmutable(boolean immutable) {
        this.immutable = immutable;
    }
}

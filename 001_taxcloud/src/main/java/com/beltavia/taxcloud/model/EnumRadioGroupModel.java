package com.beltavia.taxcloud.model;

/**
 * A radio group over an enumeration.
 */
public class EnumRadioGroupModel extends InputModel {
    private String labelReset;
    private boolean required;

    public String getLabelReset() {
        return labelReset;
    }

    public void setLabelReset(String labelReset) {
        this.labelReset = labelReset;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}

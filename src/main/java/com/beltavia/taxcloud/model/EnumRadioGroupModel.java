/*
 * Radio input marked as an EnumNode, so no options are stored here. It keeps only a reset label
 * and a required flag, and the flag is false until set.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.template.EnumNode;

/**
 * A radio group over an enumeration.
 */
public class EnumRadioGroupModel extends InputModel implements EnumNode {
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

/*
 * Adds to an input the three labels a yes/no choice shows: one for true, one for false and one for
 * resetting the choice, plus a required flag.
 */
package com.beltavia.taxcloud.model;

/**
 * A yes/no radio group.
 */
public class BooleanRadioGroupModel extends InputModel {
    private String labelTrue;
    private String labelFalse;
    private String labelReset;
    /**
     * Primitive, so it is false until setRequired(true) is called.
     */
    private boolean required;

    public String getLabelTrue() {
        return labelTrue;
    }

    public void setLabelTrue(String labelTrue) {
        this.labelTrue = labelTrue;
    }

    public String getLabelFalse() {
        return labelFalse;
    }

    public void setLabelFalse(String labelFalse) {
        this.labelFalse = labelFalse;
    }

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

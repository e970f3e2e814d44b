/*
 * Adds one rounding setting to an input; it stays null until set, and RoundingMode lists the
 * allowed steps.
 */
package com.beltavia.taxcloud.model;

/**
 * An amount input with its rounding.
 */
public class AmountInputModel extends InputModel {
    private RoundingMode rounding;

    public RoundingMode getRounding() {
        return rounding;
    }

    public void setRounding(RoundingMode rounding) {
        this.rounding = rounding;
    }
}

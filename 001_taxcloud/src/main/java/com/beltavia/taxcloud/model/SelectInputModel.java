package com.beltavia.taxcloud.model;

/**
 * A select box over an enumeration.
 */
public class SelectInputModel extends InputModel {
    private boolean nullable;

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }
}

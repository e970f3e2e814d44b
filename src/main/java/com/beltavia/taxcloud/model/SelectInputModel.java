/*
 * Select input marked as an EnumNode. It adds one nullable flag, which is false until
 * setNullable(true) is called.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.template.EnumNode;

/**
 * A select box over an enumeration.
 */
public class SelectInputModel extends InputModel implements EnumNode {
    private boolean nullable;

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }
}

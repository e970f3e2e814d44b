package com.beltavia.taxcloud.model;

/**
 * Horizontal alignment of a text.
 */
public enum HorizontalAlignment {
    /**
     * An unset alignment is null, since TextModel holds no default value.
     */
    LEFT, CENTER, RIGHT
}

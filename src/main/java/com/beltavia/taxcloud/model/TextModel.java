/*
 * Holds a piece of display text together with its horizontal alignment and a style string, each
 * set and read through plain accessors.
 */
package com.beltavia.taxcloud.model;

/**
 * A text: output, header or strut.
 */
public class TextModel extends ComponentModel {
    private String text;
    /**
     * Null until set; no default alignment is applied here.
     */
    private HorizontalAlignment alignment;
    private String style;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HorizontalAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(HorizontalAlignment alignment) {
        this.alignment = alignment;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}

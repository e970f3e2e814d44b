package com.beltavia.taxcloud.model;

/**
 * A multiline text input; its size is the number of visible rows.
 */
public class MultilineTextModel extends ComponentModel {
    /**
     * False until set; nothing in this class acts on it.
     */
    private boolean removed;

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}

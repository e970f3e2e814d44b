/*
 * Adds a render flag to a custom component; it stays false until setRender(true) is called.
 */
package com.beltavia.taxcloud.model;

/**
 * A custom view.
 */
public class CustomViewModel extends CustomComponentModel {
    private boolean render;

    public boolean isRender() {
        return render;
    }

    public void setRender(boolean render) {
        this.render = render;
    }
}

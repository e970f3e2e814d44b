/*
 * Keeps child components in a mutable list, appended in the order addComponent is called.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.template.ContainerNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A component holding other components.
 */
public class ContainerModel extends ComponentModel implements ContainerNode {
    private List<ComponentModel> components = new ArrayList<>();

    public List<ComponentModel> getComponents() {
        return components;
    }

    public void addComponent(ComponentModel component) {
        components.add(component);
    }

    /**
     * Returns the same live list as getComponents, not a copy. PaneModel and MenuItemModel
     * override this to return other children.
     */
    @Override
    public List<? extends ComponentModel> getChildren() {
        return components;
    }
}

package com.beltavia.taxcloud.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A component holding other components.
 */
public class ContainerModel extends ComponentModel {
    private List<ComponentModel> components = new ArrayList<>();

    public List<ComponentModel> getComponents() {
        return components;
    }

    public void addComponent(ComponentModel component) {
        components.add(component);
    }
}

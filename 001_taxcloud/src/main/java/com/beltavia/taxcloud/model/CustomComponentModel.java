package com.beltavia.taxcloud.model;

/**
 * A custom component with its properties.
 */
public class CustomComponentModel extends ComponentModel {
    private String properties;

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}

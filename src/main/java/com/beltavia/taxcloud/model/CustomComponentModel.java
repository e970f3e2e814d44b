/*
 * Holds a component's properties as one raw string, which is not parsed here, and marks the
 * component as a JsonTextNode.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.template.JsonTextNode;

/**
 * A custom component with its properties.
 */
public class CustomComponentModel extends ComponentModel implements JsonTextNode {
    private String properties;

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}

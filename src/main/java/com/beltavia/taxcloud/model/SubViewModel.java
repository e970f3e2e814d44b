/*
 * Names a sub view by id and carries its parameters as an untyped Map, stored and returned as
 * given without copying.
 */
package com.beltavia.taxcloud.model;

import java.util.Map;

/**
 * A sub view with its parameters.
 */
public class SubViewModel extends ComponentModel {
    private String subviewId;
    private Map parameters;

    public String getSubviewId() {
        return subviewId;
    }

    public void setSubviewId(String subviewId) {
        this.subviewId = subviewId;
    }

    public Map getParameters() {
        return parameters;
    }

    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }
}

/*
 * Adds layout data to the shared model state: a grid size, a column count, an enum id, a detail
 * template id and a label position. Every input, container and list model inherits it.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.view.layout.Layoutable;

/**
 * A component of the view: its size in grid columns and label layout.
 */
public class ComponentModel extends AbstractModel {
    /**
     * size is a primitive that defaults to 0, while columns is a nullable Integer. An unset column
     * count can therefore be told apart from zero, but an unset size cannot.
     */
    private int size;
    private Integer columns;
    private String enumId;
    private String detailStateTemplateId;
    private Layoutable labelPosition;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Integer getColumns() {
        return columns;
    }

    public void setColumns(Integer columns) {
        this.columns = columns;
    }

    public String getEnumId() {
        return enumId;
    }

    public void setEnumId(String enumId) {
        this.enumId = enumId;
    }

    public String getDetailStateTemplateId() {
        return detailStateTemplateId;
    }

    public void setDetailStateTemplateId(String detailStateTemplateId) {
        this.detailStateTemplateId = detailStateTemplateId;
    }

    public Layoutable getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(Layoutable labelPosition) {
        this.labelPosition = labelPosition;
    }
}

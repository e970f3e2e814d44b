/*
 * A container whose kind of row is given by RowType. The type stays null until set, and the row's
 * children are the inherited components.
 */
package com.beltavia.taxcloud.model;

/**
 * A row of components.
 */
public class RowModel extends ContainerModel {
    private RowType rowType;

    public RowType getRowType() {
        return rowType;
    }

    public void setRowType(RowType rowType) {
        this.rowType = rowType;
    }

    public enum RowType {
        Regular, Header, Footer, TableHeader, RowWithHeader
    }
}

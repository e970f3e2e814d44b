/*
 * A container that adds a layout type, a style, a header label and its own list of rows, kept
 * apart from the components inherited from ContainerModel.
 */
package com.beltavia.taxcloud.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A pane of rows and components.
 */
public class PaneModel extends ContainerModel {
    private LayoutType layoutType;
    private PaneStyle style;
    private TextModel headerLabel;
    private boolean hasNoTopMargin;
    /**
     * Filled only by addRow; addComponent adds to the inherited list, never to this one.
     */
    private List<RowModel> rows = new ArrayList<>();

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public PaneStyle getStyle() {
        return style;
    }

    public void setStyle(PaneStyle style) {
        this.style = style;
    }

    public TextModel getHeaderLabel() {
        return headerLabel;
    }

    public void setHeaderLabel(TextModel headerLabel) {
        this.headerLabel = headerLabel;
    }

    public boolean isHasNoTopMargin() {
        return hasNoTopMargin;
    }

    public void setHasNoTopMargin(boolean hasNoTopMargin) {
        this.hasNoTopMargin = hasNoTopMargin;
    }

    public List<RowModel> getRows() {
        return rows;
    }

    public void addRow(RowModel row) {
        rows.add(row);
    }

    /**
     * Builds a new list on each call, with all rows first and then the plain components, each
     * group in insertion order. For example, rows r1 and r2 and component c give [r1, r2, c].
     * Changing the returned list does not change either stored list, though the elements are the
     * same objects.
     */
    @Override
    public List<ComponentModel> getChildren() {
        List<ComponentModel> children = new ArrayList<>(rows);
        children.addAll(getComponents());
        return children;
    }

    public enum LayoutType {
        Regular, Collapsible, Cards, List
    }

    public enum PaneStyle {
        Plain, Lined, LinedWithBackground
    }
}

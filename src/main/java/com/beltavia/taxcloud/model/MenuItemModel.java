/*
 * A menu item is a container that also holds nested menu items in insertion order, plus the id of
 * the template it opens.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.template.BoundNode;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a menu, opening a template.
 */
public class MenuItemModel extends ContainerModel implements BoundNode {
    private String templateId;
    /**
     * False until setHidden(true) is called.
     */
    private boolean hidden;
    private String pageType;
    private List<MenuItemModel> menuItems = new ArrayList<>();

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public List<MenuItemModel> getMenuItems() {
        return menuItems;
    }

    public void addMenuItem(MenuItemModel menuItem) {
        menuItems.add(menuItem);
    }

    /**
     * Returns only the nested menu items, so components added through addComponent are not reached
     * through getChildren on this item.
     */
    @Override
    public List<MenuItemModel> getChildren() {
        return menuItems;
    }
}

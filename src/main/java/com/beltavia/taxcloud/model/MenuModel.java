/*
 * Root of a menu tree: a Template that holds the top-level menu items in insertion order and
 * exposes them as its children.
 */
package com.beltavia.taxcloud.model;

import com.beltavia.taxcloud.template.MenuTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu of a model; it is known by its template id.
 */
public class MenuModel extends Template implements MenuTemplate {
    private String modelId;
    private List<MenuItemModel> menuItems = new ArrayList<>();

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public List<MenuItemModel> getMenuItems() {
        return menuItems;
    }

    public void addMenuItem(MenuItemModel menuItem) {
        menuItems.add(menuItem);
    }

    @Override
    public List<MenuItemModel> getChildren() {
        return menuItems;
    }

    /**
     * Ignores the id field inherited from AbstractModel and returns the template id instead. setId
     * therefore has no effect on what getId reports, and a menu with no template id yields null.
     */
    @Override
    public String getId() {
        return getTemplateId();
    }
}

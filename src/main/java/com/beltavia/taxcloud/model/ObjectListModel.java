/*
 * Configures how a list of objects is shown. The flags and strings are independent settings, while
 * the texts of each item are set together through a single method.
 */
package com.beltavia.taxcloud.model;

/**
 * A list of objects, each shown with a primary and secondary texts.
 */
public class ObjectListModel extends ComponentModel {
    /**
     * The three flags are primitives, each false until set.
     */
    private boolean showButtons;
    private boolean canMoveItems;
    private boolean hasNoTopMargin;
    private String groupName;
    private String addButtonText;
    /**
     * A TextModel, unlike addButtonText and groupName, which are plain strings.
     */
    private TextModel emptyDescription;
    private TextModel primaryText;
    private TextModel[] secondaryTexts;

    public boolean isShowButtons() {
        return showButtons;
    }

    public void setShowButtons(boolean showButtons) {
        this.showButtons = showButtons;
    }

    public boolean isCanMoveItems() {
        return canMoveItems;
    }

    public void setCanMoveItems(boolean canMoveItems) {
        this.canMoveItems = canMoveItems;
    }

    public boolean isHasNoTopMargin() {
        return hasNoTopMargin;
    }

    public void setHasNoTopMargin(boolean hasNoTopMargin) {
        this.hasNoTopMargin = hasNoTopMargin;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAddButtonText() {
        return addButtonText;
    }

    public void setAddButtonText(String addButtonText) {
        this.addButtonText = addButtonText;
    }

    public TextModel getEmptyDescription() {
        return emptyDescription;
    }

    public void setEmptyDescription(TextModel emptyDescription) {
        this.emptyDescription = emptyDescription;
    }

    public TextModel getPrimaryText() {
        return primaryText;
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes this model.
     */
    public TextModel[] getSecondaryTexts() {
        return secondaryTexts;
    }

    /**
     * Sets the primary and secondary texts together; neither has a setter of its own. The varargs
     * array is stored as passed: setItemTexts(p) stores an empty array, setItemTexts(p, a, b)
     * stores an array of length 2, and setItemTexts(p, (TextModel[]) null) stores null.
     */
    public void setItemTexts(TextModel primaryText, TextModel... secondaryTexts) {
        this.primaryText = primaryText;
        this.secondaryTexts = secondaryTexts;
    }
}

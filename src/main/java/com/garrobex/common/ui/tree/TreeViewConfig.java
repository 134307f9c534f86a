package com.garrobex.common.ui.tree;

import android.content.Context;
import android.util.SparseArray;

import com.garrobex.common.ui.CommonUiResources;

/**
 * The data class that holds the config attributes for the tree view
 */
public final class TreeViewConfig {

    /* the resource id of the indicator view that will be defaulted to */
    public static final int indicatorViewId = CommonUiResources.ResId.treeview_list_item_indicator;
    /* the resource id of indicator margin that will be defaulted to */
    public static final int indicatorMarginRes = CommonUiResources.ResDimen.commonui_tree_indicator_margin;
    /* the resource id of the collapsed indicator image that will be defaulted to */
    public static final int collapsedIconRes = CommonUiResources.ResDrawable.abc_ic_arrow_drop_right_black_24dp;
    /* the resource id of the expanded indicator image that will be defaulted to */
    public static final int expandedIconRes = CommonUiResources.ResDrawable.ic_arrow_drop_down_black_24dp;
    /* the resource id of the wrapper layout for each tree item that will be defaulted to */
    public static final int itemWrapperRes = CommonUiResources.ResLayout.commonui_tree_list_item_wrapper;
    /* the resource id of the default background for selected item that will be defaulted to */
    public static final int selectedBackgroundRes = CommonUiResources.ColorRes.commonui_selected_state;

    /* represents an attribute for the tree config, the indentation for each level */
    static final int OFFSET_INDENT = 2;
    /* represents an attribute for the tree config, the mode for the indicator */
    private static final int OFFSET_INDICATOR_MODE = 1 << 3; //8
    /* represents an attribute for the tree config, the id of the indicator view */
    private static final int OFFSET_INDICATOR = 1 << 2; //4
    /* represents an attribute for the tree config, the margin of the indicator view */
    private static final int OFFSET_INDICATOR_MARGIN = 1 << 4; //16
    /* represents an attribute for the tree config, the resource id of the indicator image when the group is collapsed */
    static final int OFFSET_INDICATOR_RES_COLLAPSED = 1 << 5; //32
    /* represents an attribute for the tree config, the resource id of the indicator image when the group is expanded */
    static final int OFFSET_INDICATOR_RES_EXPANDED = 1 << 6; //64
    /* represents an attribute for the tree config, the resource ID for the item wrapper */
    private static final int OFFSET_ITEM_WRAPPER = 1 << 7; //128
    /* represents an attribute for the tree config, the collapsible attribute */
    private static final int OFFSET_COLLAPSIBLE = 1 << 8; //256
    /* represents an attribute for the tree config, the background color when the item is selected */
    static final int OFFSET_SELECTED_BACKGROUND = 1 << 9; //512
    /* represents an attribute for the tree config, can be overridden at item level */
    private static final int OFFSET_OVERRIDE_BIT = 1 << 11; //2048

    /* indicator for the dropped state of the config when not in use */
    private boolean dropped;
    /* the attributes for the list, contains at least the tree config attributes */
    private SparseArray<Integer> attributes = new SparseArray<>();
    /* the tree view, under which this config is used */
    private TreeViewList treeView;
    /* indicator for the state of the tree list view, e.g. collapsible ... */
    private boolean collapsible;

    /**
     * Create a new config instance
     */
    public TreeViewConfig(TreeViewConfig other) {
        this(other != null ? other.treeView : null, other);
    }

    /**
     * Create a new config instance
     *
     * @param treeView which treeView List view this is paired with. Can be null.
     * @param other another tree view config. Can be null.
     */
    public TreeViewConfig(TreeViewList treeView, TreeViewConfig other) {
        this(treeView != null ? treeView.getContext() : null, treeView, other != null ? other.attributes : null, other == null || other.collapsible);
    }

    /**
     * Create a new config instance
     *
     * @param context Android context for finding resources. Can be null but won't be able to get resources.
     * @param treeView which treeView List view this is paired with. Can be null.
     * @param attributes SparseArray of custom attributes to apply to this. May be null to ignore it.
     * @param collapsible boolean flag for collapsible.
     */
    public TreeViewConfig(Context context, TreeViewList treeView, SparseArray<Integer> attributes, boolean collapsible) {

        this.treeView = treeView;

        /* default config value */
        this.attributes = defaultAttributes(context);

        /* overridden the config value */
        if (attributes != null) {
            for (int index = 0; index < attributes.size(); index++) {
                int key = attributes.keyAt(index);
                int value = attributes.get(key);
                /* recognize if it is an attribute or an overridden attribute */
                if (key > OFFSET_OVERRIDE_BIT) {
                    key -= OFFSET_OVERRIDE_BIT;
                    markOverridden(key);
                }
                setAttribute(key, value);
            }
        }

        this.collapsible = collapsible;
    }

    /**
     * Defines default attributes. If you add a new attribute type, add it here.
     * @param context the context to use for finding Android resources. Stubbed if null.
     * @return a SparseArray<Integer> of all the default values.
     */
    private SparseArray<Integer> defaultAttributes(Context context) {
        SparseArray<Integer> default_attributes = new SparseArray<>();
        default_attributes.put(OFFSET_INDENT, 60);
        default_attributes.put(OFFSET_INDICATOR, indicatorViewId);
        default_attributes.put(OFFSET_INDICATOR_MODE, 1);
        default_attributes.put(OFFSET_INDICATOR_MARGIN,
                (context != null && context.getResources() != null) ?
                        context.getResources().getDimensionPixelSize(indicatorMarginRes) :
                        0 );
        default_attributes.put(OFFSET_INDICATOR_RES_COLLAPSED, collapsedIconRes);
        default_attributes.put(OFFSET_INDICATOR_RES_EXPANDED, expandedIconRes);
        default_attributes.put(OFFSET_ITEM_WRAPPER, itemWrapperRes);
        default_attributes.put(OFFSET_COLLAPSIBLE, -255);
        default_attributes.put(OFFSET_SELECTED_BACKGROUND, selectedBackgroundRes);
        default_attributes.put(OFFSET_OVERRIDE_BIT, 0);
        return default_attributes;
    }

    /**
     * Drop the config, so it cannot be used anymore
     */
    public void drop() {
        dropped = true;
        treeView = null;
        for (int index = 0; index < attributes.size(); index++) {
            int key = attributes.keyAt(index);
            if (key > OFFSET_OVERRIDE_BIT) {
                attributes.delete(key);
                index--;
            }
        }
    }

    /**
     * Set attribute of the tree config. Only attributes that already exist are updated;
     * if the attribute is marked overridden, the overridden value is set.
     *
     * @param attr the attribute key
     * @param value must be an integer or platform code specific resource ID.
     */
    public void setAttribute(int attr, int value) {
        storeAttribute(attr, value);
    }

    /**
     * Mark an attribute overridden. This is used for the adapters.
     *
     * @param attr the attribute to mark as overridden
     */
    public void markOverridden(int attr) {
        ensureNotDropped();
        attributes.put(OFFSET_OVERRIDE_BIT + attr, null);
    }

    /**
     * Get indicator id attribute
     *
     * @return the id of the indicator view
     */
    public int getIndicatorViewId() {
        return getAttribute(OFFSET_INDICATOR);
    }

    /**
     * Get indicator margin attribute
     *
     * @return the margin of the indicator view in dimension pixel
     */
    public int getIndicatorMargin() {
        return getAttribute(OFFSET_INDICATOR_MARGIN);
    }

    /**
     * Get indicator mode attribute
     *
     * @return the mode of the indicator.
     */
    public int getIndicatorMode() {
        return getAttribute(OFFSET_INDICATOR_MODE);
    }

    /**
     * Get indentation attribute
     *
     * @return the indentation of each level in pixels
     */
    public int getIndentWidth() {
        return getAttribute(OFFSET_INDENT);
    }

    /**
     * Get the indicator image of a collapsed group
     *
     * @return the resource id of the image
     */
    public int getCollapsedIndicatorRes() {
        return getAttribute(OFFSET_INDICATOR_RES_COLLAPSED);
    }

    /**
     * Get the indicator image of an expanded group
     *
     * @return the resource id of the image
     */
    public int getExpandedIndicatorRes() {
        return getAttribute(OFFSET_INDICATOR_RES_EXPANDED);
    }

    /**
     * Get the item wrapper attribute
     *
     * @return the resource id of the layout that wraps each item
     */
    public int getItemWrapperRes() {
        return getAttribute(OFFSET_ITEM_WRAPPER);
    }

    /**
     * Get the background of a selected item
     *
     * @return the resource id of the background
     */
    public int getSelectedBackgroundRes() {
        return getAttribute(OFFSET_SELECTED_BACKGROUND);
    }

    /**
     * Get collapsible state
     *
     * @return true if groups can be collapsed
     */
    public boolean isCollapsible() {
        ensureNotDropped();
        return collapsible;
    }

    /**
     * Enable/disable collapsible.
     *
     * @param collapsible true to enable collapsible, false to disable
     */
    public void setCollapsible(boolean collapsible) {
        ensureNotDropped();
        this.collapsible = collapsible;
    }

    private int getAttribute(final int attr) {
        ensureNotDropped();
        boolean hasOverriddenAttr = attributes.indexOfKey(OFFSET_OVERRIDE_BIT + attr) >= 0;
        return attributes.get(hasOverriddenAttr ? OFFSET_OVERRIDE_BIT + attr : attr);
    }

    private void storeAttribute(final int attr, final int value) {
        ensureNotDropped();
        boolean hasOverriddenAttr = attributes.indexOfKey(OFFSET_OVERRIDE_BIT + attr) >= 0;
        if (hasOverriddenAttr || (attributes.indexOfKey(attr) >= 0))
            attributes.put(hasOverriddenAttr ? OFFSET_OVERRIDE_BIT + attr : attr, value);
    }

    /**
     * Throw IllegalStateException if already dropped
     *
     * @throws IllegalStateException
     */
    private void ensureNotDropped() {
        if (dropped)
            throw new IllegalStateException("Invalid configuration. Could not be used!");
    }

}

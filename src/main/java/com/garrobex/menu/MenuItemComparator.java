package com.garrobex.menu;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders {@link MenuItemDetails} by their menu action and compares the labels of two items.
 */
public class MenuItemComparator implements Comparator<MenuItemDetails> {

    @Override
    public int compare(MenuItemDetails item1, MenuItemDetails item2) {
        return Integer.compare(item1.getMenuAction(), item2.getMenuAction());
    }

    /**
     * Sorts the items by menu action. Each item gets the hub as its interceptor, so the hub's
     * filters are asked before the item is executed.
     *
     * @param items the items to sort
     * @param hub   the interceptors of the menu
     * @return a new sorted list of the items
     */
    public static List<MenuItemDetails> sort(List<MenuItemDetails> items, ListenerHub hub) {
        List<MenuItemDetails> sorted = new ArrayList<MenuItemDetails>(items);
        for (MenuItemDetails item : sorted) {
            item.setInterceptor(hub);
        }
        Collections.sort(sorted, new MenuItemComparator());
        return sorted;
    }

    /**
     * Returns whether both items take their label and icon from the same package.
     */
    public static boolean haveSameSource(Context context, MenuItemDetails item1, MenuItemDetails item2) {
        return TextUtils.equals(item1.getSourcePackage(context), item2.getSourcePackage(context));
    }

    /**
     * Returns whether both items have the same non-localized label.
     */
    public static boolean haveSameNonLocalizedLabel(MenuItemDetails item1, MenuItemDetails item2) {
        return item1.getNonLocalizedLabel() != null
                && TextUtils.equals(item1.getNonLocalizedLabel(), item2.getNonLocalizedLabel());
    }

    /**
     * Returns whether both items have the same label resource.
     */
    public static boolean haveSameLabelResource(Context context, MenuItemDetails item1, MenuItemDetails item2) {
        return item1.getLabelResource(context) != 0
                && item1.getLabelResource(context) == item2.getLabelResource(context);
    }
}

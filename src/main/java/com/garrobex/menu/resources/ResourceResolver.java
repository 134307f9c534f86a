package com.garrobex.menu.resources;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Finds the label, icon, secondary label and shortcut of a menu action in the resources of the
 * infrastructure application, where they are named after the action number (for example
 * menu_action_label_5 for the label of action 5).
 */
public final class ResourceResolver {

    private static final String PACKAGE = "com.garrobex.infrastructure";

    private static ResourceResolver instance;

    private ResourceResolver() {
    }

    /**
     * Gets the resolver.
     *
     * @param context unused, the resources are looked up on each call
     * @return the single resolver
     */
    public static synchronized ResourceResolver getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceResolver();
        }
        return instance;
    }

    /** @return the id of the action's label string, or 0 if there is none */
    public int getLabelResource(Context context, int action) {
        return find(context, "menu_action_label_" + action, "string");
    }

    /** @return the id of the action's icon drawable, or 0 if there is none */
    public int getIconResource(Context context, int action) {
        return find(context, "menu_action_icon_" + action, "drawable");
    }

    /** @return the id of the action's secondary label string, or 0 if there is none */
    public int getSecondaryLabelResource(Context context, int action) {
        return find(context, "menu_action_secondary_label_" + action, "string");
    }

    /** @return the id of the action's shortcut string, or 0 if there is none */
    public int getShortcutResource(Context context, int action) {
        return find(context, "menu_action_shortcut_" + action, "string");
    }

    // Looks the name up in the infrastructure's resources; 0 when it or the name is missing.
    private static int find(Context context, String name, String type) {
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE);
            return resources.getIdentifier(name, type, PACKAGE);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

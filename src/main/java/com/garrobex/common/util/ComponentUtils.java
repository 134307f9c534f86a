package com.garrobex.common.util;

import android.content.ComponentName;

/**
 * Components of other applications.
 */
public final class ComponentUtils {

    private static final String SERVICE_SUFFIX = "Service";

    private ComponentUtils() {
    }

    /**
     * Whether the component is a service, by its class name (services are named ...Service).
     *
     * @return true if the class name ends with "Service"
     */
    public static boolean isServiceComponent(ComponentName component) {
        return component.getClassName().endsWith(SERVICE_SUFFIX);
    }
}

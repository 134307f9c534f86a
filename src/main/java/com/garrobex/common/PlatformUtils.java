package com.garrobex.common;

import java.util.Locale;

/**
 * Facts about the platform the app runs on.
 */
public final class PlatformUtils {
    /**
     * Country of the devices on which the app runs its own permission flow: there the user must
     * agree before the app uses the network, and no app store is there to offer ratings.
     */
    private static final String PERMISSION_FLOW_COUNTRY = "CN";

    private PlatformUtils() {
    }

    /**
     * Returns whether the platform lets the app skip its own permission flow, which is the case
     * everywhere except on devices set up for {@link #PERMISSION_FLOW_COUNTRY}.
     */
    public static boolean skipsPermissionFlow() {
        return !PERMISSION_FLOW_COUNTRY.equals(Locale.getDefault().getCountry());
    }
}

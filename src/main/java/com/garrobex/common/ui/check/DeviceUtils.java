package com.garrobex.common.ui.check;

import android.os.Build;

import com.garrobex.common.PlatformUtils;

/**
 * Utils related to the device.
 */
public final class DeviceUtils {
    /**
     * Returns whether the device we are currently on is a BlackBerry branded device.
     */
    public static boolean isBlackBerryBrand() {
        // equals is case-sensitive, so only the exact lower-case brand matches.
        return "blackberry".equals(Build.BRAND);
    }

    /**
     * Returns true if the application has to run the permission flow itself.
     * Returns false otherwise.
     */
    public static boolean needsPermissionFlow() {
        // Defined as the inverse of skipsPermissionFlow, so the two can never disagree.
        return !PlatformUtils.skipsPermissionFlow();
    }
}

package com.garrobex.device;

import android.os.SystemProperties;
import android.util.Log;

/**
 * Provides a group of API's to access lower level system-properties
 */
public final class SystemProps {
    private static final String TAG = "com.garrobex.h.b";

    private SystemProps() {
    }

    /**
     * Get system property value
     *
     * @param key key of system property
     * @return String value, "" if the key doesn't have a value or doesn't exist
     */
    public static String get(String key) {
        // A thrown exception and a null result both end up as "", so callers always get a non-null
        // string.
        String value = "";
        try {
            value = SystemProperties.get(key);
        } catch (Exception e) {
            Log.e(TAG, "catched exception: ", e);
            value = null;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Get system property as a boolean value
     *
     * @param key          key of system property
     * @param defaultValue value to return if the property does not exist or it does not
     *                     represent a boolean
     * @return boolean true if the property is "1", "y", "yes", "on", or "true" or if it's the
     * numeric equivalent non-zero value. Case-insensitive.
     * boolean false if the property is "0", "n", "no", "off", or "false" or if it's the numeric
     * equivalent zero value. Case-insensitive.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            // On any exception, the caller's default is returned.
            value = SystemProperties.getBoolean(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "catched exception: ", e);
        }
        return value;
    }

    /**
     * Checks if Diagnostics and Recovery is enabled by checking the state
     * of the dynamic system property 'diag.enabled'.
     *
     * @return true if the property is not available or is set to 1 or is empty, false otherwise.
     */
    public static boolean isDiagnosticsEnabled() {
        String strDiagEnabled = SystemProps.get("diag.enabled");

        // A missing or empty property counts as enabled. Otherwise only "1" enables, so "0" or any
        // other value disables.
        boolean diagEnabled =
                (strDiagEnabled == null || strDiagEnabled.isEmpty() || "1".equals(strDiagEnabled));

        // Logs only when the property is explicitly "0".
        if ("0".equals(strDiagEnabled)) {
            Log.v(TAG, "diag.enabled prop: " + (diagEnabled ? "enabled" : "disabled"));
        }
        return diagEnabled;
    }

    /**
     * Check if device is secured or not
     *
     * @return true if the phone is secured, otherwise false
     */
    public static boolean isDeviceSecure() {
        String val = SystemProps.get("ro.boot.binfo.bbss_insecure");

        // When the value is unavailable, the device is treated as secure.
        if (val == null || val.isEmpty()) {
            Log.e(TAG, "device isSecure info is not available");
            return true;
        }

        val = val.toLowerCase(); // accommodate for True/False
        // The property is an insecure flag, so "true" means not secure. Any value other than true
        // or false also counts as not secure.
        if (val.equals("true") || val.equals("false")) {
            return !Boolean.parseBoolean(val);
        }

        return false;
    }
}

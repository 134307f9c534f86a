package com.garrobex.tasksnotes.ui.accounts2;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.check.Preconditions;

/**
 * This class wraps the application's default shared preference object.
 *
 * Preferences are only read or written when the given {@link Context} is an {@link Activity}. For any other context, reads return the
 * default value and writes are skipped.
 */
public final class PreferenceUtils {

    public static String getSortOrder(Context context, String defaultOrder) {
        // Reads the same key that setSortOrder writes. Renaming it in only one place would orphan
        // stored values.
        return getStringPreference(context, "sort_order_selected", defaultOrder);
    }

    public static void setSortOrder(Context context, String sortOrder) {
        putStringPreference(context, "sort_order_selected", sortOrder);
    }

    /**
     * Gets a string from the default shared preferences specified by the context, using {@code key} and {@code defaultValue}.
     *
     * @param context      context to use in fetching the default shared preferences
     * @param key          the preference name
     * @param defaultValue default value if the string is not in the default shared preferences
     * @return the string, or the default value if not present
     */
    private static String getStringPreference(Context context, String key, String defaultValue) {
        Preconditions.checkNotNullWithMessage(context, "Context cannot be null");
        // For any context that is not an Activity, this returns defaultValue without reading, even
        // if a value is stored.
        return context instanceof Activity ? PreferenceManager.getDefaultSharedPreferences((Activity) context).getString(key, defaultValue) : defaultValue;
    }

    /**
     * Puts a string into the default shared preferences, using {@code context} to retrieve it.
     *
     * @param context context to use in fetching the shared preferences
     * @param key     the key under which to associate the string
     * @param value   the value to add or update
     */
    private static void putStringPreference(Context context, String key, String value) {
        Preconditions.checkNotNullWithMessage(context, "Context cannot be null");
        if (context instanceof Activity) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. It reports no success or failure.
            PreferenceManager.getDefaultSharedPreferences((Activity) context).edit().putString(key, value).apply();
        } else {
            // The write is dropped and only a warning is logged, so a later read from an Activity
            // still sees the old value.
            Logger.warn("PreferenceUtils", "Context is not instance of Activity. Unable to set preference.");
        }
    }

}

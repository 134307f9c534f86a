package com.garrobex.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in an app store, so the user can rate the app.
 */
public final class AppStoreHelper {

    private AppStoreHelper() {
    }

    /**
     * Shows this app's store page: in a store app when one is installed, else in a browser. When
     * neither can open it, the failure is only logged.
     *
     * @param activity the activity that starts the store page
     */
    public static void rateApp(final Activity activity) {
        final String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException storeMissing) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException browserMissing) {
                Logger.error("AppStoreHelper", browserMissing, "Unable to open the store page.");
            }
        }
    }
}

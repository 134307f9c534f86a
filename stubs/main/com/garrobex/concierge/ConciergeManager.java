/*
 * Stand-in for the client of the licence service (the concierge). The service is not on this
 * device, so no licence is ever held: every package is NOT_PAID, whatever key, setting, date or
 * class asks, and the service has no nag screen to offer. Its permission check always refuses.
 */
package com.garrobex.concierge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;


public final class ConciergeManager {
    private static final String TAG = "ConciergeStandIn";

    private static ConciergeManager instance;

    private ConciergeManager() {
    }

    /**
     * Gets the client of the licence service.
     *
     * @return the one client of this process
     */
    public static synchronized ConciergeManager getInstance() {
        if (instance == null) {
            instance = new ConciergeManager();
        }
        return instance;
    }

    /**
     * Gets the licence state of a package.
     *
     * @param context     the calling context
     * @param packageName the package whose licence is checked
     * @return always {@link LicenseState#NOT_PAID}
     */
    public LicenseState getLicenseState(final Context context, final String packageName) {
        Log.i(TAG, "licence state of " + packageName + ": NOT_PAID");
        return LicenseState.NOT_PAID;
    }

    /**
     * Registers a listener for licence state updates. The state never changes here, so no update
     * is ever sent.
     *
     * @param listener the listener
     */
    public void registerListener(final ResultListener listener) {
    }

    /**
     * Unregisters a listener for licence state updates.
     *
     * @param listener the listener
     */
    public void unregisterListener(final ResultListener listener) {
    }

    /**
     * Asks the service to check the platform permissions of the app; the callback gets the
     * result on the main thread.
     *
     * @param context  the calling context
     * @param callback the receiver of the result
     */
    public void registerListener(final Context context, final PermissionCheckCallback callback) {
        Log.i(TAG, "permission check of " + context.getPackageName() + ": refused");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPermissionCheckResult(new ConciergePermissionCheckResult(false));
            }
        });
    }

    /**
     * Gets the intent of the service's screen that asks the user to buy a licence.
     *
     * @param context      the calling context
     * @param packageName  the package without a licence
     * @param suppressed   whether the app asked for the nag to be suppressed
     * @return null: the service, and so its nag screen, is not installed
     */
    public Intent getNagIntent(final Context context, final String packageName, final boolean suppressed) {
        Log.i(TAG, "no nag screen for " + packageName);
        return null;
    }
}

package com.garrobex.common.ui.licensing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garrobex.common.logging.Logger;
import com.garrobex.concierge.ConciergeManager;
import com.garrobex.concierge.LicenseState;
import com.garrobex.concierge.ResultListener;

/**
 * Utilities for handling license checking and nagging flows
 */

public final class LicenseUtils {
    /**
     * Activity license state change listener
     */
    public interface ActivityStateListener {
        /**
         * Called when the license state reported for the {@link Activity} changes
         * @param newState the new license state
         */
        void onStateChanged(LicenseState newState);
    }

    /**
     * Implemented by the application object; onActivityResult looks it up through
     * activity.getApplication() and logs an error if it is missing.
     */
    public interface LicenseCallbacks {
        boolean isNagSuppressed();
        boolean isNagEnabled();
        boolean isForeground();
    }

    private static final String TAG = "LUtils";

    /**
     * Request code for the nag activity; handleActivityResult ignores any other code, so the
     * caller's own request codes must not reuse this value.
     */
    private static final int REQUEST_CODE = 1024;

    /**
     * Checks the concierge license state of the activity's package and notifies the activity of it. While the
     * state is still initializing, the check is repeated once the concierge reports a change for the package.
     *
     * @param activity the {@link Activity} to check the status for
     * @param delegate the {@link LicenseCallbacks} of this application
     */
    public static void checkState(final Activity activity,
                                  final LicenseCallbacks delegate) {
        if (activity == null || delegate == null) {
            Logger.e(TAG, "null activity or null application");
            return;
        }

        Logger.info(TAG, "checkState: %s", activity.getComponentName().toString());

        final ConciergeManager manager = ConciergeManager.getInstance();
        final String packageName = activity.getPackageName();
        final LicenseState state = manager.getLicenseState(activity, packageName);

        Logger.info(TAG, "state: %d", state.ordinal());

        // While the state is INIT, a listener waits for this package's update and then re-runs the
        // whole check. If the state is still INIT then, a new listener is registered, so the wait
        // repeats until a final state arrives.
        if (state == LicenseState.INIT) {
            manager.registerListener(new ResultListener() {
                @Override
                public void onResult(final String updatedPackageName) {
                    // The concierge reports updates for every package, so updates for other
                    // packages are ignored and the listener stays registered.
                    if (updatedPackageName.equals(packageName)) {
                        Logger.info(TAG, "onStateChanged");
                        checkState(activity, delegate);
                        // The listener is one-shot: it removes itself after the first matching
                        // update, so later state changes are not reported through it.
                        manager.unregisterListener(this);
                    }
                }
            });
        } else {
            notifyStateChanged(activity, manager, delegate, state);
        }
    }

    private static void notifyStateChanged(final Activity activity,
                                           final ConciergeManager manager,
                                           final LicenseCallbacks delegate,
                                           final LicenseState state) {
        if (activity == null || delegate == null || manager == null) {
            Logger.e(TAG, "null activity or null application or null concierge");
            return;
        }

        Logger.info(TAG,
                "onStateChanged:%s :%d",
                activity.getComponentName().toShortString(),
                state.ordinal());

        // checkState never passes INIT here; this guards other callers and returns without
        // notifying anyone.
        if (state == LicenseState.INIT) {
            Logger.e(TAG, "Error code: %d", 4);
            return;
        }

        // In the background the state is dropped entirely: no nag is shown and the activity
        // listener is not told. The next checkState call sees it again.
        if(!delegate.isForeground()) {
            Logger.info(TAG, "Ignoring state change while in background");

            return;
        }

        // Only NOT_PAID and TRIAL start the nag. It is started before the activity listener is
        // notified, and the listener is notified in either case.
        if (state == LicenseState.NOT_PAID || state == LicenseState.TRIAL) {
            startNagActivity(activity, manager, delegate);
        }

        if (activity instanceof ActivityStateListener) {
            ((ActivityStateListener) activity).onStateChanged(state);
        }
    }

    private static void startNagActivity(final Activity activity,
                                         final ConciergeManager manager,
                                         final LicenseCallbacks delegate) {
        if (activity == null || delegate == null || manager == null) {
            Logger.e(TAG, "null activity or null application or null concierge");
            return;
        }

        if(!delegate.isNagEnabled()) {
            return;
        }

        final Intent nagIntent = manager.getNagIntent(activity, activity.getPackageName(), delegate.isNagSuppressed());
        if (nagIntent != null) {
            // The nag is not started from an activity that is finishing or destroyed; the state is
            // still reported to the listener afterwards.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.startActivityForResult(nagIntent, REQUEST_CODE);
            }
        } else {
            Logger.info(TAG, "nagIntent is NULL");
        }
    }

    /**
     * Handles activity result received in the {@link Activity}, using the
     * {@link LicenseUtils.LicenseCallbacks} interface implemented by the application object. If the application object
     * does not implement this interface, an error is logged.
     *
     * @param activity the {@link Activity} to receive the activity result for
     * @param requestCode activity's request code
     * @param resultCode result code from the activity
     * @param intent the received result
     */
    public static void onActivityResult(final Activity activity,
                                 final int requestCode,
                                 final int resultCode,
                                 final Intent intent) {
        final Application application = activity.getApplication();
        if (application instanceof LicenseCallbacks) {
            handleActivityResult(activity, requestCode, resultCode, intent, (LicenseCallbacks) application);
        } else {
            Logger.e(TAG, "Cannot handle activity result. Error code: %d", 1);
        }
    }

    private static void handleActivityResult(final Activity activity,
                                            final int requestCode,
                                            final int resultCode,
                                            final Intent intent,
                                            final LicenseCallbacks delegate) {
        if (requestCode != REQUEST_CODE) {
            return;
        }

        if (activity == null || delegate == null) {
            Logger.e(TAG, "null activity or null application");
            return;
        }

        // With the nag suppressed, the result is ignored, so the app never exits from this path.
        if (delegate.isNagSuppressed()) {
            return;
        }

        Logger.info(TAG, "Got Activity Result: RequestCode:%d ResultCode:%d", requestCode, resultCode);

        if (resultCode != Activity.RESULT_OK) {
            Logger.d(TAG, "result is not ok: %d", resultCode);
            return;
        }

        if (intent == null) {
            Logger.d(TAG, "got null intent");
            return;
        }

        final String packageName = activity.getPackageName();
        // The state is read again, but a completed purchase reported by the nag overrides it to
        // PAID. The app then keeps running even if the concierge has not updated yet.
        LicenseState state = ConciergeManager.getInstance().getLicenseState(activity, packageName);

        if (intent.getBooleanExtra("com.garrobex.concierge.extra.PURCHASE_COMPLETED", false)) {
            state = LicenseState.PAID;

            Logger.info(TAG, "activity result indicates user followed through");
        } else {
            Logger.info(TAG, "activity result indicates user did not follow through");
        }

        // Only NOT_PAID ends the app; TRIAL and PAID continue. The task is removed first, then
        // System.exit(0) ends the process.
        if (state == LicenseState.NOT_PAID) {

            Logger.info(TAG, "exiting app");

            activity.finishAndRemoveTask();

            System.exit(0);
        }
    }
}

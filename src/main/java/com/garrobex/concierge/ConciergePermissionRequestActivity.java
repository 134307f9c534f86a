package com.garrobex.concierge;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garrobex.runtimepermissions.PermissionListener;
import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.PermissionRequest;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.ArrayList;

/**
 * 'Invisible' Activity which presents runtime permission requesting message to the user.
 */
public final class ConciergePermissionRequestActivity extends Activity {
    private PermissionListenerFragment listenerFragment;


    private void finishWithResult(boolean permGranted) {
        if (permGranted) {
            Log.i("PermReqBaseActivity", "Permissions are granted, launching the caller activity.");

            // Get the caller activity and verify the availability
            Intent callingIntent = getIntent();
            Intent callerActivityIntent = callingIntent.getParcelableExtra(
                    "EXTRA_CALLBACK_ACTIVITY");
            if (callerActivityIntent != null) {
                startActivity(callerActivityIntent);
            }
        } else {
            Log.w("PermReqBaseActivity", "Permissions are not granted, finish.");
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable dismiss on touching outside.
        setFinishOnTouchOutside(false);

        FragmentManager fm = getFragmentManager();
        listenerFragment = (PermissionListenerFragment) fm.findFragmentByTag("permission_listener");
        if (listenerFragment == null) {
            // Create and add the listener fragment to the activity.
            listenerFragment = new PermissionListenerFragment();
            fm.beginTransaction().add(listenerFragment, "permission_listener").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConciergeManager.getInstance().registerListener(getApplicationContext(), listenerFragment);
    }


    /**
     * Listener Fragment which handles follow-up actions after asynchronous customer interactive
     *      prompts have been resolved.
     */
    public static class PermissionListenerFragment extends Fragment
            implements PermissionCheckCallback, PermissionListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Retain the fragment to survive activity recreates.
            setRetainInstance(true);
        }


        private void requestAppPermissions() {
            ConciergePermissionRequestActivity activity =
                    (ConciergePermissionRequestActivity) getActivity();
            ArrayList<RuntimePermission> permRequestList =
                    activity.getIntent().getParcelableArrayListExtra(
                            "EXTRA_PERMISSION_LIST");

            boolean showUpgradeRationale = activity.getIntent().getBooleanExtra(
                    "EXTRA_SHOW_UPGRADE_RATIONALE", false);
            PermissionRequest permRequest = new PermissionRequest
                    .PermissionRequestBuilder(activity, permRequestList, this)
                    .setBbciOnly(true)
                    .setShowUpgradeRationale(showUpgradeRationale)
                    .build();
            PermissionManager.requestPermissions(permRequest);
        }

        /**
         * Callback method which is called on completion of the asynchronous BB permission check operation prior to the app-specific permission request operation.
         *
         * @param result    ConciergePermissionCheckResult object with results of the BB permission check operation
         */
        @Override
        public void onPermissionCheckResult(ConciergePermissionCheckResult result) {
            Activity activity = getActivity();
            if ((activity == null) || activity.isFinishing()) {
                Log.w("PermReqBaseActivity", "Activity is not valid");
                return;
            }

            Intent callingIntent = activity.getIntent();
            if (result.hasAllPermissions()) {
                // All BB permissions are granted.
                boolean isBbciPermRequest = callingIntent.getBooleanExtra(
                        "EXTRA_BBCI_ONLY", false);
                boolean needAppPermUpgrade = callingIntent.getBooleanExtra(
                        "EXTRA_SHOW_UPGRADE_RATIONALE", false);
                if (isBbciPermRequest && !needAppPermUpgrade) {
                    // BBCI permission request only, and no app permission upgrade needed,
                    // we are done!
                    Log.i("PermReqBaseActivity", "BBCI essential permissions are granted.");
                    onPermissionsGranted(null /* dummy request */);
                } else {
                    // Not BBCI only request, continue to request app permissions.
                    Log.i("PermReqBaseActivity", "BBCI essential permissions are granted. " +
                            "Continue to request app permissions");
                    requestAppPermissions();
                }
            } else {
                Log.w("PermReqBaseActivity", "BBCI essential permissions are not granted.");
                // Some or all BB permissions are not granted, finish the activity without
                // launching the callback activity.
                onPermissionsDenied(null /* dummy request */, null /* no op callback */);
            }
        }

        @Override
        public void onPermissionsGranted(PermissionRequest request) {
            ConciergePermissionRequestActivity activity =
                    (ConciergePermissionRequestActivity) getActivity();
            if (activity != null) {
                activity.finishWithResult(true);
            }
        }

        @Override
        public void onPermissionsDenied(PermissionRequest request, RuntimePermission[] denied) {
            ConciergePermissionRequestActivity activity =
                    (ConciergePermissionRequestActivity) getActivity();
            if (activity != null) {
                activity.finishWithResult(false);
            }
        }

        @Override
        public void onPermissionsFailed(PermissionRequest request, RuntimePermission[] denied) {
            ConciergePermissionRequestActivity activity =
                    (ConciergePermissionRequestActivity) getActivity();
            if (activity != null) {
                activity.finishWithResult(false);
            }
        }
    }
}

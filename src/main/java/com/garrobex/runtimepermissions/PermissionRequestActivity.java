/*
 * Looks up a waiting permission request by the id in the starting intent and shows a dialog that
 * cannot be cancelled, listing the reasons for the permissions. Tapping allow asks the system for
 * the request's permissions that are still missing. The system's answer, a tap on deny, or finding
 * nothing missing each end in report(), which hands the denied permissions to PermissionManager
 * and finishes. The asked flag survives recreation so the dialog is not rebuilt once the system
 * prompt has been launched.
 */
package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.garrobex.concierge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invisible activity asking the user for the permissions of a waiting {@link PermissionRequest}:
 * it shows their reasons, then asks the system for those not granted, and reports the outcome
 * to {@link PermissionManager}.
 */
public class PermissionRequestActivity extends Activity {

    private static final int REQUEST_CODE = 1;
    private static final String KEY_ASKED = "asked";

    private int requestId;
    private PermissionRequest request;
    private boolean asked;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getIntExtra(PermissionManager.EXTRA_REQUEST_ID, 0);
        request = PermissionManager.getRequest(requestId);
        // When no waiting request is found under the id (0 if the extra is absent), the activity
        // finishes without reporting anything.
        if (request == null) {
            // The request did not survive the process
            finish();
            return;
        }
        // True only if askSystem() launched the system prompt before the activity was recreated;
        // in that case the reasons dialog is not built again.
        asked = savedInstanceState != null && savedInstanceState.getBoolean(KEY_ASKED);
        if (!asked) {
            showReasons(PermissionManager.toAsk(this, request));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreation after the system prompt would show the reasons dialog a
        // second time.
        outState.putBoolean(KEY_ASKED, asked);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void showReasons(final List<RuntimePermission> shown) {
        // Null or empty reasons are skipped, so the message joins only the real ones with blank
        // lines between them.
        List<String> reasons = new ArrayList<>();
        LearnMoreActivity.Category category = null;
        for (RuntimePermission permission : shown) {
            if (!TextUtils.isEmpty(permission.getReason())) {
                reasons.add(permission.getReason());
            }
            // The category comes from the first shown permission that has one: for shown [A, B],
            // if forPermission(A) is null, B's category is used.
            if (category == null) {
                category = LearnMoreActivity.Category.forPermission(permission.getName());
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(request.isShowUpgradeRationale()
                        ? R.string.runtimepermissions_upgrade_title : R.string.runtimepermissions_title)
                .setMessage(TextUtils.join("\n\n", reasons))
                .setCancelable(false)
                .setPositiveButton(R.string.runtimepermissions_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askSystem();
                    }
                })
                .setNegativeButton(R.string.runtimepermissions_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(shown);
                    }
                });
        final LearnMoreActivity.Category learnMore = request.isShowLearnMore() ? category : null;
        if (learnMore != null) {
            // The click listener is attached to the button only after show(), because the button
            // view exists only then.
            builder.setNeutralButton(R.string.runtimepermissions_learn_more, null);
        }
        dialog = builder.show();
        if (learnMore != null) {
            // Opening the explanation keeps the reasons on screen
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(LearnMoreActivity.createIntent(PermissionRequestActivity.this, learnMore));
                }
            });
        }
    }

    private void askSystem() {
        // Every permission of the request is checked against the current grants, not only the ones
        // passed to showReasons.
        List<String> missing = new ArrayList<>();
        for (RuntimePermission permission : request.getPermissions()) {
            if (!PermissionManager.isGranted(this, permission.getName())) {
                missing.add(permission.getName());
            }
        }
        // With nothing missing there is no system prompt, and the request is reported with an
        // empty denied list.
        if (missing.isEmpty()) {
            report(new ArrayList<RuntimePermission>());
            return;
        }
        // Set before the request so that onSaveInstanceState records that the prompt was launched.
        asked = true;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // An empty permissions array means the system interaction was interrupted, so current
        // grants decide; otherwise a permission is denied only when it appears with a non-granted
        // result. For example, with the request [A, B] and the result [B: denied], only B is
        // added.
        List<RuntimePermission> denied = new ArrayList<>();
        for (RuntimePermission permission : request.getPermissions()) {
            if (permissions.length == 0 && !PermissionManager.isGranted(this, permission.getName())) {
                denied.add(permission);
            }
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(permission.getName())
                        && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        report(denied);
    }

    private void report(List<RuntimePermission> denied) {
        // The extra screen opens only for requests flagged isBbciOnly and only when a mandatory
        // permission was denied; it is started before this activity finishes.
        if (request.isBbciOnly() && PermissionManager.hasMandatory(denied)) {
            startActivity(new Intent(this, BbciSkullAndCrossbonesActivity.class));
        }
        PermissionManager.finishRequest(requestId, denied);
        finish();
    }
}

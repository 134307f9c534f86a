/*
 * Shows one dialog when created and finishes the activity once that dialog goes away; it has no
 * layout of its own.
 */
package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.garrobex.concierge.R;

/**
 * Tells the user that the app cannot work without the essential permissions that were denied,
 * and offers the app's system settings where they can be turned on.
 */
public class BbciSkullAndCrossbonesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message is formatted with the app's label from the package manager. The close button
        // has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.runtimepermissions_title)
                .setMessage(getString(R.string.runtimepermissions_essential_denied,
                        getApplicationInfo().loadLabel(getPackageManager())))
                .setPositiveButton(R.string.runtimepermissions_app_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details screen for this app's own package, built as the
                        // uri package:<package name>.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.runtimepermissions_close, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Both buttons and back dismiss the dialog, so the activity finishes whichever
                    // way the user leaves it. Opening settings does not wait for a result.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}

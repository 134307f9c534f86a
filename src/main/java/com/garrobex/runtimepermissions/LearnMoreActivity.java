/*
 * Started through createIntent with a category, the activity reads that category back by its enum
 * name and shows the category's text in a dialog. It finishes when the dialog is dismissed.
 * forPermission maps a permission name to the category whose text explains it.
 */
package com.garrobex.runtimepermissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garrobex.concierge.R;

/**
 * Explains to the user what the app does with the permissions of a category.
 */
public class LearnMoreActivity extends Activity {

    /**
     * Carries Category.name() rather than the ordinal, so the extra does not depend on the order
     * of the enum constants.
     */
    private static final String EXTRA_CATEGORY = "com.garrobex.runtimepermissions.extra.CATEGORY";

    /**
     * The kinds of data a permission opens, each with its explanation.
     */
    public enum Category {
        CALENDAR(R.string.runtimepermissions_learn_more_calendar),
        CONTACTS(R.string.runtimepermissions_learn_more_contacts),
        PHONE(R.string.runtimepermissions_learn_more_phone),
        SMS(R.string.runtimepermissions_learn_more_sms),
        STORAGE(R.string.runtimepermissions_learn_more_storage),
        LOCATION(R.string.runtimepermissions_learn_more_location);

        /**
         * String resource of the explanation shown as the dialog message.
         */
        final int textRes;

        Category(int textRes) {
            this.textRes = textRes;
        }

        /**
         * @return the category of the permission, or null if it opens none of them
         */
        static Category forPermission(String name) {
            // A switch on a String throws NullPointerException for a null name. Names not listed
            // here, such as CAMERA, fall to the default and give null.
            switch (name) {
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    return CALENDAR;
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission.GET_ACCOUNTS:
                    return CONTACTS;
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.READ_CALL_LOG:
                    return PHONE;
                case Manifest.permission.SEND_SMS:
                case Manifest.permission.READ_SMS:
                case Manifest.permission.RECEIVE_SMS:
                    return SMS;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    return STORAGE;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    return LOCATION;
                default:
                    return null;
            }
        }
    }

    /**
     * The category must be non-null, because name() is called on it.
     */
    static Intent createIntent(Context context, Category category) {
        return new Intent(context, LearnMoreActivity.class).putExtra(EXTRA_CATEGORY, category.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the extra is missing, so the activity only works when started through createIntent.
        Category category = Category.valueOf(getIntent().getStringExtra(EXTRA_CATEGORY));
        new AlertDialog.Builder(this)
                .setTitle(R.string.runtimepermissions_learn_more)
                .setMessage(category.textRes)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // OK and back both dismiss the dialog, so the activity finishes together
                        // with it.
                        finish();
                    }
                })
                .show();
    }
}

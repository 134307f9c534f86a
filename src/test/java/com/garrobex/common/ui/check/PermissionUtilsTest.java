/*
 * Robolectric test of the permission flow started by PermissionUtils.requestPermissions. It checks
 * that a PermissionRequestActivity is launched and shows a dialog, that accepting leaves the
 * caller running, and that refusing finishes it.
 */
package com.garrobex.common.ui.check;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.garrobex.runtimepermissions.PermissionRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    /**
     * Holds the JVM default locale from before the test so that tearDown can restore it.
     */
    private Locale saved;

    @Before
    public void setUp() {
        // A device set up for the country where the app runs its own permission flow
        saved = Locale.getDefault();
        // Locale.setDefault changes the default for the whole JVM, which is why tearDown sets it
        // back after each test.
        Locale.setDefault(Locale.CHINA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    /**
     * Runs one request from the given activity and returns the dialog that the launched permission
     * activity shows.
     */
    private AlertDialog askFrom(Activity caller) {
        PermissionUtils.requestPermissions(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run activities started by startActivity, so the test builds the
        // activity itself from the recorded intent.
        Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void theUserIsAskedForTheInternetAndARefusalClosesTheApp() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        AlertDialog dialog = askFrom(caller);
        assertEquals("Notes connects to the internet to sync your notes with your accounts.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued tasks so that the work triggered by the click is done
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(caller.isFinishing());

        // A second request from the same caller; clicking the negative button refuses, after which
        // the caller must be finishing.
        askFrom(caller).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(caller.isFinishing());
    }
}

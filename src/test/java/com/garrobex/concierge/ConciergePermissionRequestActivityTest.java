/*
 * Checks that the permission-request activity, started with a callback intent for the notes list
 * and EXTRA_BBCI_ONLY set to true, finishes without starting any activity.
 */
package com.garrobex.concierge;

import android.content.Intent;
import android.os.Looper;

import com.garrobex.notes.ui.list.NotesMainListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConciergePermissionRequestActivityTest {

    @Test
    public void aRefusedCheckFinishesWithoutLaunchingTheCallbackActivity() {
        // The callback travels as a whole Intent nested in an extra, so the activity gets a full
        // intent it could start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConciergePermissionRequestActivity.class)
                .putExtra("EXTRA_CALLBACK_ACTIVITY",
                        new Intent(RuntimeEnvironment.getApplication(), NotesMainListActivity.class))
                .putExtra("EXTRA_BBCI_ONLY", true);
        ConciergePermissionRequestActivity activity =
                Robolectric.buildActivity(ConciergePermissionRequestActivity.class, intent).setup().get();
        // Running the posted work lets any finish or start scheduled during setup happen before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // A null here means this activity started nothing, neither the callback nor anything else.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Checks that the note list's learning overlay shows a tip on first start, hides it once tapped,
 * stays hidden on later starts, and comes back after the reset tooltips entry in help is clicked.
 * startList sets up the list and idles the main looper so the overlay settles before it is read.
 * showsTipsOnStart wraps a full start and close, so a test can ask about a later launch. The
 * hidden state outlives the activity, and in this test only the reset brings the tip back.
 */
package com.garrobex.tasksnotes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MotionEvent;

import com.garrobex.notes.R;
import com.garrobex.notes.ui.list.NotesMainListActivity;
import com.garrobex.notes.ui.settings.HelpPreferencesActivity;
import com.garrobex.stubs.StandIns;
import com.garrobex.widget.callout.CalloutLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TasksNotesLearningOverlayTest {

    @Before
    public void setUp() {
        StandIns.install();
    }

    private ActivityController<NotesMainListActivity> startList() {
        ActivityController<NotesMainListActivity> list =
                Robolectric.buildActivity(NotesMainListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static TasksNotesLearningOverlay overlayOf(ActivityController<NotesMainListActivity> list) {
        return (TasksNotesLearningOverlay) list.get().findViewById(R.id.tasksNotesLearningOverlay);
    }

    /** Starts the note list and tells whether it shows the tips; the list is closed again. */
    private boolean showsTipsOnStart() {
        ActivityController<NotesMainListActivity> list = startList();
        boolean visible = overlayOf(list).isVisible();
        list.pause().stop().destroy();
        return visible;
    }

    @Test
    public void tipShowsUntilTappedAndAgainAfterResetInHelp() {
        ActivityController<NotesMainListActivity> list = startList();
        TasksNotesLearningOverlay overlay = overlayOf(list);
        assertTrue(overlay.isVisible());
        // The overlay's first child is taken as the callout layer that holds the visible tip text.
        CalloutLayer page = (CalloutLayer) overlay.getChildAt(0);
        assertEquals("Tap the bar at the bottom to start a new note. Tap anywhere to close this tip.",
                page.getVisibleOverlay().getText().toString());
        // Drawing the layer into a bitmap of its own size runs its drawing code; createBitmap
        // throws on a zero width or height, so the layer must already be laid out here.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));

        long now = SystemClock.uptimeMillis();
        // A single down event at 500,500 closes the tip, with no up event following.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0));
        assertFalse(overlay.isVisible());
        list.pause().stop().destroy();
        // A fresh start of the list keeps the tip hidden.
        assertFalse(showsTipsOnStart());

        HelpPreferencesActivity help = Robolectric.setupActivity(HelpPreferencesActivity.class);
        ((PreferenceFragmentCompat) help.getSupportFragmentManager()
                .findFragmentById(R.id.abstract_preference_activity_content))
                .findPreference(help.getString(R.string.commonui_preferences_reset_tooltips_key))
                .performClick();
        assertTrue(showsTipsOnStart());
    }
}

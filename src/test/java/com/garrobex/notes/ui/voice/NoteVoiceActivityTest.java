/*
 * Sends the assistant's create-note intent to NoteVoiceActivity and checks the note it stores and
 * how the list shows it. send first asserts that the manifest resolves the action and type to that
 * activity, then runs the activity, which must finish at once. The tests then read the provider to
 * see what was saved. A blank title with no text saves nothing, while a title alone saves one
 * note.
 */
package com.garrobex.notes.ui.voice;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrobex.notes.BackgroundWork;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.list.NotesContentFragment;
import com.garrobex.notes.ui.list.NotesMainListActivity;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteVoiceActivityTest {

    @Before
    public void setUp() {
        StandIns.install();
    }

    /** The intent as the voice assistant sends it, resolved through the manifest. */
    private NoteVoiceActivity send(String title, String text) {
        Intent intent = new Intent("com.google.android.gms.actions.CREATE_NOTE")
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text);
        // resolveActivity with no flags goes through the manifest's intent filters, so this fails
        // if the activity stops declaring this action and type.
        assertEquals(NoteVoiceActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        NoteVoiceActivity activity = Robolectric.buildActivity(NoteVoiceActivity.class, intent).setup().get();
        // The activity finishes during setup and leaves no screen behind.
        assertTrue(activity.isFinishing());
        return activity;
    }

    private int noteCount() {
        // try-with-resources closes the cursor; a null projection and selection count every row.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(NotesUris.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theAssistantsNoteIsStoredAndListed() {
        send("Groceries", "milk and eggs");

        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NotesUris.CONTENT_URI,
                new String[] {"subject", "body", "bodyType"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Groceries", c.getString(0));
            assertEquals("milk and eggs", c.getString(1));
            assertEquals(1, c.getInt(2));
        }

        ActivityController<NotesMainListActivity> controller =
                Robolectric.buildActivity(NotesMainListActivity.class).setup();
        NotesMainListActivity list = controller.get();
        BackgroundWork.settle();
        // The list's fragment is looked up through the platform fragment manager, not the support
        // one.
        RecyclerView view = ((NotesContentFragment) list.getFragmentManager()
                .findFragmentById(R.id.main_container)).getRecyclerView();
        // An explicit measure and layout at 1080 by 2000 gives the RecyclerView room to bind its
        // first row, which the next assertion reads.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
        assertEquals("Groceries",
                ((TextView) view.getChildAt(0).findViewById(R.id.subject_text)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aBlankTitleAndTextSaveNothingButATitleAloneDoes() {
        // A title of only spaces with null text is treated as blank, so the count stays 0; "Call
        // mum" with null text then raises it to 1.
        send("  ", null);
        assertEquals(0, noteCount());

        send("Call mum", null);
        assertEquals(1, noteCount());
    }
}

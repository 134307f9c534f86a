/*
 * Checks that moving a new, tagged note to an account whose capabilities carry the no-tags bit
 * asks to drop the tags. It then checks that confirming clears the tags and saves the note under
 * that account with no tags. setUp inserts that account and a folder for it. The test drives the
 * editor with the open, tag and save helpers of NoteTagsPropertyTest, settling background work
 * after each change.
 */
package com.garrobex.tasksnotes.ui.accountswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.garrobex.notes.ui.property.NoteTagsPropertyTest.openNew;
import static com.garrobex.notes.ui.property.NoteTagsPropertyTest.save;
import static com.garrobex.notes.ui.property.NoteTagsPropertyTest.tags;
import static com.garrobex.notes.ui.property.NoteTagsPropertyTest.typeTag;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.garrobex.notes.BackgroundWork;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.details.NoteDetailsActivity;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.provider.ProviderContract;
import com.garrobex.stubs.ShadowPageEngine;
import com.garrobex.stubs.StandIns;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

import lib.common.folders.FolderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageEngine.class)
public class AccountSwitchControllerTest {

    /**
     * The id of the inserted account, parsed from the last segment of the URI the insert returns;
     * the saved note must carry it.
     */
    private long mailAccount;

    @Before
    public void setUp() {
        StandIns.install();
        ContentValues account = new ContentValues();
        account.put("display_name", "Mail");
        // A notes account (32) whose notes keep no tags (the bit NotesDropTagsDialog asks about).
        account.put("capabilities", 32L | 0x20000000000L);
        mailAccount = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ProviderContract.Accounts.CONTENT_URI, account).getLastPathSegment());
        // The account's notes folder, where its notes go.
        ContentValues folder = new ContentValues();
        folder.put("name", "Notes");
        folder.put("type", 49);
        folder.put("account_id", mailAccount);
        RuntimeEnvironment.getApplication().getContentResolver().insert(FolderContract.Folders.CONTENT_URI, folder);
    }

    @Test
    public void switchingATaggedNewNoteAsksToDropTagsAndSavesUnderTheChosenAccount() {
        ActivityController<NoteDetailsActivity> editor = openNew();
        ((EditText) editor.get().findViewById(R.id.note_subject)).setText("Plans");
        TagsProperty tags = tags(editor);
        // Gives the note a tag, so the switch has tags to drop.
        typeTag(tags, "work");

        Spinner accounts = (Spinner) editor.get().findViewById(R.id.property_account_spinner);
        // The spinner has two entries although only one account was inserted. The assertion on the
        // saved note shows that index 1 is the inserted account.
        assertEquals(2, accounts.getCount());
        accounts.setSelection(1);
        // Lets the switch be handled before the dialog is looked up.
        BackgroundWork.settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(editor.get().getString(R.string.tasksnotesui_account_switch_dialog_drop_tags),
                shadowOf(dialog).getMessage().toString());
        // The positive button accepts dropping the tags, so the editor's tag list must then be
        // empty before saving.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackgroundWork.settle();
        assertTrue(tags.getTagsAsList().isEmpty());

        save(editor);

        Cursor note = RuntimeEnvironment.getApplication().getContentResolver().query(NotesUris.CONTENT_URI,
                new String[] {"account_id", "tags"}, null, null, null);
        // Exactly one row, so the save inserted the note once.
        assertEquals(1, note.getCount());
        note.moveToFirst();
        assertEquals(mailAccount, note.getLong(0));
        // Dropped tags are stored as null, not as an empty string.
        assertTrue(note.isNull(1));
    }
}

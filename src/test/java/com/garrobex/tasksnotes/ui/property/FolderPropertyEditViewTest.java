/*
 * Opens an existing note in NoteDetailsActivity with ACTION_EDIT and checks that the folder
 * property shows the note's folder. It then picks another folder from the picker dialog, saves
 * through the menu and reads the stored folder_id back. The account, two folders and the note are
 * inserted through the content resolver first. Background work is settled after each step, so
 * views and the database are read only after they update.
 */
package com.garrobex.tasksnotes.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.notes.BackgroundWork;
import com.garrobex.notes.ui.details.NoteDetailsActivity;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.provider.ProviderContract;
import com.garrobex.stubs.ShadowPageEngine;
import com.garrobex.stubs.StandIns;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.dialogs.folderpicker.FolderPickerDialogFragment;

import lib.common.folders.FolderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageEngine.class)
public class FolderPropertyEditViewTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();


    /**
     * Inserts a notes folder for the account, with type 49 and the notes-folder MIME type, and
     * returns the id parsed from the URI the insert returns.
     */
    private long addFolder(long accountId, String name) {
        final ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("mime_type", "vnd.android.cursor.item/vnd.bb.notes-folder");
        values.put("type", 49);
        values.put("account_id", accountId);
        return ContentUris.parseId(resolver.insert(FolderContract.Folders.CONTENT_URI, values));
    }

    @Test
    public void noteFolderIsPickedInTheEditorAndSaved() {
        StandIns.install();
        final ContentValues account = new ContentValues();
        account.put("display_name", "Work");
        account.put("capabilities", 32);
        final long accountId = ContentUris.parseId(resolver.insert(ProviderContract.Accounts.CONTENT_URI, account));
        final long inbox = addFolder(accountId, "Inbox");
        final long ideas = addFolder(accountId, "Ideas");
        final ContentValues note = new ContentValues();
        note.put("subject", "Plan");
        note.put("body", "Draft");
        note.put("bodyType", 1);
        note.put("account_id", accountId);
        // The note starts in Ideas, the second folder, so moving it to Inbox is a visible change.
        note.put("folder_id", ideas);
        final Uri uri = resolver.insert(NotesUris.CONTENT_URI, note);

        final ActivityController<NoteDetailsActivity> editor = Robolectric.buildActivity(NoteDetailsActivity.class,
                new Intent(Intent.ACTION_EDIT).setDataAndType(uri, NotesUris.CONTENT_ITEM_TYPE)).setup();
        BackgroundWork.settle();
        final TextView folderText = (TextView) editor.get().findViewById(R.id.property_edit_folder_text);
        assertEquals("Ideas", folderText.getText().toString());

        // Tapping the folder property opens the picker as a support dialog fragment under the tag
        // looked up below.
        editor.get().findViewById(R.id.property_edit_layouts).performClick();
        BackgroundWork.settle();
        final FolderPickerDialogFragment picker = (FolderPickerDialogFragment) editor.get()
                .getSupportFragmentManager().findFragmentByTag("FolderPickerDialogFragment");
        final ListView list = ((AlertDialog) picker.getDialog()).getListView();
        // Only this account's two folders are listed. Ideas, the current folder, is checked at row
        // 1 and Inbox is row 0, which is insertion order rather than name order.
        assertEquals(2, list.getCount());
        assertTrue(list.isItemChecked(1));
        // Row 0 is Inbox, so this click moves the note there.
        list.performItemClick(null, 0, 0);
        BackgroundWork.settle();
        assertEquals("Inbox", folderText.getText().toString());

        // clickMenuItem returns true only when the activity handled the save item.
        assertTrue(shadowOf(editor.get()).clickMenuItem(R.id.menu_save));
        // The activity is taken down and background work settled before the query, so any write
        // left over from the save has finished.
        editor.pause().stop().destroy();
        BackgroundWork.settle();
        // Only one note exists, so the first row is this note; try-with-resources closes the
        // cursor.
        try (Cursor c = resolver.query(NotesUris.CONTENT_URI, new String[] {"folder_id"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(inbox, c.getLong(0));
        }
    }
}

/*
 * Notes version of the folder screen, which supplies the title, the notes folder MIME type and the
 * notes CRUD dialog to launch.
 */
package com.garrobex.notes.ui.folder;

import android.content.Intent;
import android.os.Bundle;

import com.garrobex.notes.R;
import com.garrobex.tasksnotes.ui.folders.FolderActivity;

public class NotesFolderActivity extends FolderActivity {
    @Override
    public String getActivityTitle() {
        return getString(R.string.blackberry_notes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field already holds the notes type while the
        // superclass's onCreate runs.
        mimeType= "vnd.android.cursor.item/vnd.bb.notes-folder";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Intent getCrudDialogIntent() {
        return new Intent(this, NotesFolderCrudDialogActivity.class);
    }
}

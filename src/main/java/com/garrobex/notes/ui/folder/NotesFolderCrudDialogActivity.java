/*
 * Notes version of the folder CRUD dialog, which fills in its MIME type, folder type and request
 * code before the superclass onCreate runs.
 */
package com.garrobex.notes.ui.folder;

import android.os.Bundle;

import com.garrobex.common.ui.folder.FolderCrudDialogActivity;

public class NotesFolderCrudDialogActivity extends FolderCrudDialogActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mimeType = "vnd.android.cursor.item/vnd.bb.notes-folder";
        folderType = 49;
        requestCode = 12351;

        super.onCreate(savedInstanceState);
    }
}

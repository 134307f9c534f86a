package com.garrobex.notecontract;

import android.net.Uri;

import com.garrobex.notesprovider.contract.NotesUris;

/**
 * The notes as list rows (see {@link com.garrobex.notecontract.columns.NoteListColumns}). A search
 * is CONTENT_URI/filter/&lt;term&gt;.
 */
public final class NoteItems {
    public static final Uri CONTENT_URI = Uri.parse("content://" + NotesUris.AUTHORITY + "/items");

    private NoteItems() {
    }
}

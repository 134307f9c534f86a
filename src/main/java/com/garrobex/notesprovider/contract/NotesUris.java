package com.garrobex.notesprovider.contract;

import android.net.Uri;

/**
 * URIs of the notes provider, the program that stores the notes. Writes (inserts, updates,
 * deletes) go to {@link #CONTENT_URI}; a single note is CONTENT_URI/&lt;id&gt;.
 */
public final class NotesUris {
    /** The authority of the notes provider; it is also the sync authority. */
    public static final String AUTHORITY = "com.garrobex.note.provider";

    /** The notes table: columns subject, body, bodyType, account_id, tags, timestamp, lastModifiedDate. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");

    /** The distinct tag names used by the notes: column name. */
    public static final Uri TAGS_URI = Uri.parse("content://" + AUTHORITY + "/tags");

    /** The mime type of a single note, as the list rows report it in their mime_type column. */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.garrobex.note";

    private NotesUris() {
    }
}

package com.garrobex.notecontract.columns;

/**
 * Columns of the note list rows. Besides these, a row has lastModifiedDate and tags (the tag
 * names joined with ';').
 */
public final class NoteListColumns {
    /**
     * _id; uri of the note; mime_type of the note; primary_text (subject); secondary_text (body as
     * plain text); account_id (0 for local notes); timestamp (creation time, ms).
     */
    public static final String[] LIST_PROJECTION = new String[] {
            "_id", "uri", "mime_type", "primary_text", "secondary_text", "account_id", "timestamp"
    };

    private NoteListColumns() {
    }
}

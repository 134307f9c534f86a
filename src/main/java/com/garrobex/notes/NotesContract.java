/*
 * Defines the query constants for notes: the content URI asking for HTML bodies, and an ascending,
 * locale-collated name sort.
 */
package com.garrobex.notes;

import android.net.Uri;

import com.garrobex.notesprovider.contract.NotesUris;

import java.util.Locale;

/**
 * Notes content URI and sort order constants.
 */
public final class NotesContract {
    public static final Uri NOTES_URI = NotesUris.CONTENT_URI.buildUpon()
            .appendQueryParameter("bodyPreference", "html")
            .build();

    /**
     * Formats to "name COLLATE LOCALIZED ASC". Locale.US keeps the clause independent of the
     * device locale.
     */
    public static final String NAME_SORT_ORDER = String.format(Locale.US,
            "%s COLLATE LOCALIZED ASC",
            "name");
}

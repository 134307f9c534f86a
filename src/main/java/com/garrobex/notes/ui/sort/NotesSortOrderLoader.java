/*
 * Sort-order preference for notes with three options: creation date, last modified date and title.
 * Each option pairs a key and a label string with an SQL ORDER BY clause. The "creationDate" key
 * is passed to SortOrderPreference together with the option array.
 */
package com.garrobex.notes.ui.sort;

import android.content.Context;

import com.garrobex.common.content.ContentHelper;
import com.garrobex.notes.R;
import com.garrobex.tasksnotes.ui.sorting.SortOrderPreference;

import java.util.Locale;

public class NotesSortOrderLoader extends SortOrderPreference {

    public NotesSortOrderLoader(Context context, ContentHelper contentHelper) {
        super(context, contentHelper,
                "creationDate",
                createSortOrders(context));
    }

    private static SortOrderPreference.SortOption[] createSortOrders(Context context) {

        // Both date options sort newest first and break ties by primary_text, then secondary_text,
        // each with ascending localized collation. For example, creationDate orders by "timestamp
        // DESC, primary_text COLLATE LOCALIZED ASC, secondary_text COLLATE LOCALIZED ASC". Title
        // sorting uses only the two text columns.
        return new SortOrderPreference.SortOption[]{
                new SortOrderPreference.SortOption("creationDate", R.string.sort_order_creation_date,
                        String.format(Locale.US,
                                "%s DESC, %s COLLATE LOCALIZED ASC, %s COLLATE LOCALIZED ASC",
                                "timestamp",
                                "primary_text",
                                "secondary_text"), null, context),
                new SortOrderPreference.SortOption("lastModifiedDate", R.string.sort_order_last_modified_date,
                        String.format(Locale.US,
                                "%s DESC, %s COLLATE LOCALIZED ASC, %s COLLATE LOCALIZED ASC",
                                "lastModifiedDate",
                                "primary_text",
                                "secondary_text"), null, context),
                new SortOrderPreference.SortOption("title", R.string.sort_order_title,
                        String.format(Locale.US,
                                "%s COLLATE LOCALIZED ASC, %s COLLATE LOCALIZED ASC",
                                "primary_text",
                                "secondary_text"), null, context)
        };
    }
}

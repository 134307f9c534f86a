package com.garrobex.common.ui.recycler;

import android.database.Cursor;

/**
 * <pre>
 * Methods a recycler adapter provides for cursor based filtering.
 * </pre>
 */
public interface CursorFilterClient {

    /**
     * Retrieve a Cursor to use for the current query
     */
    public Cursor getCursor();

    /**
     * perform any query changes necessary
     */
    public Cursor runQueryOnBackgroundThread(CharSequence filter);

    /**
     * convert a chosen result to query text
     */
    public CharSequence convertToString(Cursor cursor);

    /**
     * Change the cursor inside the adapter
     */
    public void changeCursor(Cursor cursor);
}

package com.garrobex.tasksnotes.ui.accounts2;

import android.database.Cursor;

/**
 * Helpers method to have the same behavior for e.g. colors over all Cursors.
 */
public final class CursorHelper {
    /**
     * Helper function to return a color value from the Cursor or a
     * supplementary values if the Cursor content was empty.
     * Usually Cursors using a MatrixCursor return 0 by default,
     * in that case the default value is returned.
     * @param cursor the data source
     * @param defaultColor Additional color value in case of 0 color
     * @return the color read from the Cursor
     */
    public static int colorOrDefault(Cursor cursor, int defaultColor){
        // Returns -1 when there is no "color" column. A stored color of 0, fully transparent
        // black, cannot be read back and is always replaced by defaultColor.
        int column = cursor.getColumnIndex("color");
        int result = cursor.getInt(column);
        return (result == 0) ? defaultColor : result;
    }
}

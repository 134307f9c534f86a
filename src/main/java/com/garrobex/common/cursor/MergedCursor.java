package com.garrobex.common.cursor;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;

/**
 * The rows of several cursors one after another. respond() is answered by the cursor the current
 * row comes from, so each row keeps its own profile.
 */
public class MergedCursor extends MergeCursor {
    private final Cursor[] cursors;

    public MergedCursor(Cursor[] cursors) {
        super(cursors);
        this.cursors = cursors;
    }

    @Override
    public Bundle respond(Bundle extras) {
        int position = getPosition();
        for (Cursor cursor : cursors) {
            if (cursor == null) {
                continue;
            }
            final int count = cursor.getCount();
            if (position >= 0 && position < count) {
                return cursor.respond(extras);
            }
            position -= count;
        }
        return super.respond(extras);
    }
}

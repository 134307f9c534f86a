/*
 * Stand-in for the preferences provider (another program) behind EditablePreferences, at the
 * authorities "preferences.notes" and "preferences.theme". It keeps the rows (key, value) of each
 * preferences name, content://<authority>/<name>, in SQLite and notifies
 * content://<authority>/<name>/<key> when a key changes.
 */
package com.garrobex.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class PreferencesProvider extends ContentProvider {
    private static final String TABLE = "preferences";
    private static final String NAME = "name";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "preferences_stand_in.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + NAME + " TEXT NOT NULL, "
                        + EditablePreferences.KEY + " TEXT NOT NULL, "
                        + EditablePreferences.VALUE + " TEXT, "
                        + "PRIMARY KEY (" + NAME + ", " + EditablePreferences.KEY + "))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table is shared by every authority and name: the name column tells them apart. */
    private static String nameOf(Uri uri) {
        return uri.getAuthority() + "/" + uri.getPathSegments().get(0);
    }

    private static String where(String selection) {
        return NAME + "=?" + (selection != null ? " AND (" + selection + ")" : "");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        final int count = selectionArgs != null ? selectionArgs.length : 0;
        final String[] args = new String[count + 1];
        args[0] = nameOf(uri);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private Uri keyUri(Uri uri, String key) {
        return uri.buildUpon().clearQuery().appendPath(key).build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        final Cursor cursor = builder.query(helper.getReadableDatabase(), projection,
                where(selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri.buildUpon().clearQuery().build());
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final ContentValues row = new ContentValues(values);
        row.put(NAME, nameOf(uri));
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, row,
                SQLiteDatabase.CONFLICT_REPLACE);
        final Uri changed = keyUri(uri, values.getAsString(EditablePreferences.KEY));
        getContext().getContentResolver().notifyChange(changed, null);
        return changed;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final Cursor keys = db.query(TABLE, new String[]{EditablePreferences.KEY}, where(selection),
                whereArgs(uri, selectionArgs), null, null, null);
        final int count = db.delete(TABLE, where(selection), whereArgs(uri, selectionArgs));
        try {
            while (keys.moveToNext()) {
                getContext().getContentResolver().notifyChange(keyUri(uri, keys.getString(0)), null);
            }
        } finally {
            keys.close();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Preferences are written by insert");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

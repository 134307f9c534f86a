/*
 * Stand-in for the accounts provider, the separate program that holds the user's accounts
 * (authority com.garrobex.note.provider.accounts). It keeps the accounts put into it in SQLite:
 *   accounts[/<id>]   _id, capabilities (bit mask), display_name, type, profile_id, color;
 *                     query (selection and sort as given), insert, update, delete
 *   accounts/<key>    a property of the accounts (a key with a '.'): one row, the value in column 0.
 *                     An update of accounts whose values are all such keys stores them.
 * Every write notifies the accounts URI.
 */
package com.garrobex.accountsprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.garrobex.provider.ProviderContract;

import java.util.List;

public class AccountsProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " capabilities INTEGER NOT NULL DEFAULT 0, display_name TEXT,"
                        + " type TEXT NOT NULL DEFAULT 'ACCOUNT_TYPE', profile_id INTEGER NOT NULL DEFAULT 0,"
                        + " color INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE properties (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final SQLiteDatabase db = helper.getReadableDatabase();
        final List<String> segments = uri.getPathSegments();
        final Cursor cursor;
        if (segments.size() == 2 && isPropertyKey(segments.get(1))) {
            cursor = db.query("properties", new String[] {"value"}, "key=?",
                    new String[] {segments.get(1)}, null, null, null);
        } else if (segments.size() == 2) {
            cursor = db.query("accounts", projection, and("_id=?", selection),
                    concat(segments.get(1), selectionArgs), null, null, sortOrder);
        } else {
            cursor = db.query("accounts", projection, selection, selectionArgs, null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), ProviderContract.Accounts.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() == 2 ? "vnd.android.cursor.item/vnd.garrobex.account"
                : "vnd.android.cursor.dir/vnd.garrobex.account";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long id = helper.getWritableDatabase().insertOrThrow("accounts", null, values);
        notifyChanged();
        return ContentUris.withAppendedId(ProviderContract.Accounts.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        boolean properties = values.size() > 0;
        for (String key : values.keySet()) {
            properties &= isPropertyKey(key);
        }
        int count = 0;
        if (properties) {
            for (String key : values.keySet()) {
                final ContentValues row = new ContentValues();
                row.put("key", key);
                row.put("value", values.getAsString(key));
                db.insertWithOnConflict("properties", null, row, SQLiteDatabase.CONFLICT_REPLACE);
                count++;
            }
        } else if (uri.getPathSegments().size() == 2) {
            count = db.update("accounts", values, and("_id=?", selection),
                    concat(uri.getLastPathSegment(), selectionArgs));
        } else {
            count = db.update("accounts", values, selection, selectionArgs);
        }
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final int count = uri.getPathSegments().size() == 2
                ? db.delete("accounts", and("_id=?", selection), concat(uri.getLastPathSegment(), selectionArgs))
                : db.delete("accounts", selection, selectionArgs);
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    private void notifyChanged() {
        getContext().getContentResolver().notifyChange(ProviderContract.Accounts.CONTENT_URI, null);
    }

    private static boolean isPropertyKey(String key) {
        return key.contains(".");
    }

    private static String and(String first, String second) {
        return TextUtils.isEmpty(second) ? first : first + " AND (" + second + ")";
    }

    private static String[] concat(String first, String[] rest) {
        if (rest == null) {
            return new String[] {first};
        }
        final String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }
}

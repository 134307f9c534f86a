/*
 * Stand-in for the folder store, the separate program that keeps the folders of every account
 * (authority lib.common.folders.FolderContract.AUTHORITY), and for the types provider built on it
 * (authority com.garrobex.provider.types.TypesContract.AUTHORITY). Both keep their data in one
 * SQLite database:
 *   folders[/<id>]  the columns of FolderContract.Folders.PROJECTION; query (selection and sort as
 *                   given), insert (a folder without entity_uri gets CONTENT_URI/<id>), update,
 *                   delete (a folder's subfolders, by parent_entity_uri, go with it). Every write
 *                   notifies the folders URI.
 *   types           per account and folder type, the default folder (the first one made):
 *                   _id, account_id, type, parent_entity_uri; query (selection and sort as given).
 */
package com.garrobex.folderstore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.garrobex.provider.types.TypesContract;

import lib.common.folders.FolderContract;

public class FolderStoreProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "folderstore.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, entity_uri TEXT,"
                        + " mime_type TEXT, name TEXT, description TEXT, type INTEGER NOT NULL DEFAULT 0,"
                        + " account_id INTEGER NOT NULL DEFAULT 0, parent_entity_uri TEXT, remote_id TEXT,"
                        + " parent_remote_id TEXT, capabilities INTEGER NOT NULL DEFAULT 0,"
                        + " timestamp INTEGER NOT NULL DEFAULT 0, creation_timestamp INTEGER NOT NULL DEFAULT 0,"
                        + " state TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, sync5 TEXT,"
                        + " dirty INTEGER NOT NULL DEFAULT 0, last_sync_timestamp INTEGER NOT NULL DEFAULT 0,"
                        + " sync_enabled INTEGER NOT NULL DEFAULT 0,"
                        + " sync_on_demand_invoked_timestamp INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE VIEW types AS SELECT MIN(_id) AS _id, account_id, type, parent_entity_uri"
                        + " FROM folders GROUP BY account_id, type");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static boolean isTypes(Uri uri) {
        return TypesContract.AUTHORITY.equals(uri.getAuthority());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final SQLiteDatabase db = helper.getReadableDatabase();
        if (isTypes(uri)) {
            return db.query("types", projection, selection, selectionArgs, null, null, sortOrder);
        }
        final Cursor cursor = db.query("folders", projection, withId(uri, selection),
                withId(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), FolderContract.Folders.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final long id = db.insertOrThrow("folders", null, values);
        final Uri folderUri = ContentUris.withAppendedId(FolderContract.Folders.CONTENT_URI, id);
        if (values.getAsString("entity_uri") == null) {
            final ContentValues entity = new ContentValues();
            entity.put("entity_uri", folderUri.toString());
            db.update("folders", entity, "_id=?", new String[] {Long.toString(id)});
        }
        notifyChanged();
        return folderUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int count = helper.getWritableDatabase().update("folders", values, withId(uri, selection),
                withId(uri, selectionArgs));
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final String where = withId(uri, selection);
        final SQLiteStatement statement = helper.getWritableDatabase().compileStatement(
                "WITH RECURSIVE doomed(uri) AS (SELECT entity_uri FROM folders"
                        + (TextUtils.isEmpty(where) ? "" : " WHERE " + where)
                        + " UNION SELECT f.entity_uri FROM folders f JOIN doomed d ON f.parent_entity_uri = d.uri)"
                        + " DELETE FROM folders WHERE entity_uri IN (SELECT uri FROM doomed)");
        final String[] args = withId(uri, selectionArgs);
        if (args != null) {
            statement.bindAllArgsAsStrings(args);
        }
        final int count = statement.executeUpdateDelete();
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    private void notifyChanged() {
        getContext().getContentResolver().notifyChange(FolderContract.Folders.CONTENT_URI, null);
    }

    /** For folders/&lt;id&gt;, the selection of that folder and the given one. */
    private static String withId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] withId(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        if (selectionArgs == null) {
            return new String[] {uri.getLastPathSegment()};
        }
        final String[] all = new String[selectionArgs.length + 1];
        all[0] = uri.getLastPathSegment();
        System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        return all;
    }
}

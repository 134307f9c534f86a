/*
 * Stand-in for the Menu Service, the separate program that knows which menu items apply to items
 * of a MIME type (authority com.garrobex.menu.provider). It keeps the menu items put into it in
 * SQLite and answers:
 *   insert items                 adds a menu item: mime_type, action, type (bit mask), label,
 *                                intent (an intent: URI); notifies the registrations
 *   query registrations          with {mime type}: one owner row (isowner, provideruri) when it
 *                                holds items for that type, none otherwise
 *   call putRequestedItems       holds the requested items sent ahead in chunks (newcall starts over)
 *   call putExistingMenuItemDetails  holds the existing items sent ahead one by one
 *   call getMenuItems            the items held for the requested MIME type whose type is in the
 *                                mask, aimed at the requested items (data for one item,
 *                                EXTRA_STREAM for several); when items were fetched before, only
 *                                the actions the existing items also have
 */
package com.garrobex.menu.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;
import com.garrobex.menu.provider.contract.MenuContract;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class MenuProvider extends ContentProvider {
    private static final String KEY_ITEMS = "com.garrobex.menu.service.items";
    private static final String KEY_EXISTING = "com.garrobex.menu.service.existingMenuItemDetails";
    private static final String KEY_NEW_CALL = "com.garrobex.menu.service.newcall";

    private SQLiteOpenHelper helper;
    private final ArrayList<RequestedItem> heldRequested = new ArrayList<>();
    private final ArrayList<MenuItemDetails> heldExisting = new ArrayList<>();

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, mime_type TEXT NOT NULL,"
                        + " action INTEGER NOT NULL, type INTEGER NOT NULL DEFAULT 1, label TEXT, intent TEXT NOT NULL)");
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
        if (!MenuContract.CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT DISTINCT 1 AS isowner, ? AS provideruri FROM items WHERE mime_type = ?",
                new String[] {MenuContract.ProviderUris.CONTENT_URI.toString(), selectionArgs[0]});
        cursor.setNotificationUri(getContext().getContentResolver(), MenuContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!MenuContract.ProviderUris.CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = helper.getWritableDatabase().insertOrThrow("items", null, values);
        getContext().getContentResolver().notifyChange(MenuContract.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (extras != null) {
            extras.setClassLoader(getClass().getClassLoader());
        }
        switch (method) {
            case "putRequestedItems":
                if (extras.getBoolean(KEY_NEW_CALL, false)) {
                    heldRequested.clear();
                }
                heldRequested.addAll(extras.<RequestedItem>getParcelableArrayList(KEY_ITEMS));
                return null;
            case "putExistingMenuItemDetails":
                if (extras.getBoolean(KEY_NEW_CALL, false)) {
                    heldExisting.clear();
                }
                heldExisting.add(extras.<MenuItemDetails>getParcelable(KEY_EXISTING));
                return null;
            case "getMenuItems":
                Bundle result = new Bundle();
                result.putParcelableArrayList(KEY_ITEMS, getMenuItems(extras));
                return result;
            default:
                return super.call(method, arg, extras);
        }
    }

    private ArrayList<MenuItemDetails> getMenuItems(Bundle extras) {
        ArrayList<RequestedItem> requested = extras.containsKey(KEY_ITEMS)
                ? extras.<RequestedItem>getParcelableArrayList(KEY_ITEMS) : heldRequested;
        ArrayList<MenuItemDetails> existing = extras.containsKey(KEY_EXISTING)
                ? extras.<MenuItemDetails>getParcelableArrayList(KEY_EXISTING) : heldExisting;
        boolean fetchedBefore = extras.getInt("com.garrobex.menu.service.previousItemsCount", 0) > 0
                && existing != null && !existing.isEmpty();
        ArrayList<MenuItemDetails> answer = new ArrayList<>();
        if (requested.isEmpty()) {
            return answer;
        }
        String mask = String.valueOf(extras.getInt("com.garrobex.menu.service.type", 7));
        try (Cursor c = helper.getReadableDatabase().query("items",
                new String[] {"action", "type", "label", "intent"}, "mime_type = ? AND (type & ?) != 0",
                new String[] {requested.get(0).getMimeType(), mask}, null, null, "_id")) {
            while (c.moveToNext()) {
                if (fetchedBefore && !hasAction(existing, c.getInt(0))) {
                    continue;
                }
                answer.add(details(aimAt(c.getString(3), requested), c.getInt(0), c.getInt(1), c.getString(2)));
            }
        }
        return answer;
    }

    private static boolean hasAction(ArrayList<MenuItemDetails> items, int action) {
        for (MenuItemDetails item : items) {
            if (item.getMenuAction() == action) {
                return true;
            }
        }
        return false;
    }

    private static Intent aimAt(String intentUri, ArrayList<RequestedItem> requested) {
        Intent intent;
        try {
            intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Stored intent is invalid: " + intentUri, e);
        }
        if (requested.size() == 1) {
            intent.setDataAndType(requested.get(0).getItem(), requested.get(0).getMimeType());
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (RequestedItem item : requested) {
                uris.add(item.getItem());
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        return intent;
    }

    // The item as the service sends it: parcelled, which also carries its type.
    private MenuItemDetails details(Intent intent, int action, int type, String label) {
        Bundle b = new Bundle();
        b.putParcelable("MENU_INTENT", new LabeledIntent(intent, getContext().getPackageName(), label, 0));
        b.putInt("MENU_ACTION", action);
        b.putInt("MTYPE", type);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(b);
            parcel.setDataPosition(0);
            return MenuItemDetails.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The menu items are not updated");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The menu items are not deleted");
    }
}

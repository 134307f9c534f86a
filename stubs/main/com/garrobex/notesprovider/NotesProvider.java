/*
 * Stand-in for the notes provider, the separate program that stores the notes (authority
 * com.garrobex.note.provider). It keeps the notes in SQLite and answers:
 *   notes[/<id>]          the notes table: query, insert, update, delete
 *   items[/filter/<term>] the notes as list rows (NoteListColumns + lastModifiedDate, tags);
 *                         the filter path keeps the notes whose subject or body contains <term>
 *   tags                  the distinct tag names (_id, name) of the notes
 * Selections (REGEXP included) and sort orders (COLLATE LOCALIZED included) go to SQLite as given.
 * Every write notifies the notes, items, tags and account-items URIs.
 */
package com.garrobex.notesprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.garrobex.accountdata.contract.AccountItems;
import com.garrobex.notecontract.NoteItems;
import com.garrobex.notesprovider.contract.NotesUris;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class NotesProvider extends ContentProvider {
    private static final int NOTES = 1;
    private static final int NOTE = 2;
    private static final int ITEMS = 3;
    private static final int ITEMS_FILTER = 4;
    private static final int TAGS = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(NotesUris.AUTHORITY, "notes", NOTES);
        MATCHER.addURI(NotesUris.AUTHORITY, "notes/#", NOTE);
        MATCHER.addURI(NotesUris.AUTHORITY, "items", ITEMS);
        MATCHER.addURI(NotesUris.AUTHORITY, "items/filter/*", ITEMS_FILTER);
        MATCHER.addURI(NotesUris.AUTHORITY, "tags", TAGS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT,"
                        + " body TEXT, bodyType INTEGER NOT NULL DEFAULT 1,"
                        + " account_id INTEGER NOT NULL DEFAULT 0, folder_id INTEGER, tags TEXT, timestamp INTEGER,"
                        + " lastModifiedDate INTEGER, plain_body TEXT)");
                db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT UNIQUE)");
                db.execSQL("CREATE VIEW items AS SELECT _id,"
                        + " '" + NotesUris.CONTENT_URI + "/' || _id AS uri,"
                        + " '" + NotesUris.CONTENT_ITEM_TYPE + "' AS mime_type,"
                        + " subject AS primary_text, plain_body AS secondary_text, account_id,"
                        + " timestamp, lastModifiedDate, tags FROM notes");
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
        final Cursor cursor;
        final Uri notifyUri;
        switch (MATCHER.match(uri)) {
            case NOTES:
                cursor = db.query("notes", projection, selection, selectionArgs, null, null, sortOrder);
                notifyUri = NotesUris.CONTENT_URI;
                break;
            case NOTE:
                cursor = db.query("notes", projection, withId(selection),
                        withIdArg(uri, selectionArgs), null, null, sortOrder);
                notifyUri = NotesUris.CONTENT_URI;
                break;
            case ITEMS:
                cursor = db.query("items", projection, selection, selectionArgs, null, null, sortOrder);
                notifyUri = NoteItems.CONTENT_URI;
                break;
            case ITEMS_FILTER: {
                final String like = "%" + uri.getLastPathSegment().replace("\\", "\\\\")
                        .replace("%", "\\%").replace("_", "\\_") + "%";
                final String filter = "(primary_text LIKE ? ESCAPE '\\' OR secondary_text LIKE ? ESCAPE '\\')";
                cursor = db.query("items", projection, and(filter, selection),
                        concat(new String[] {like, like}, selectionArgs), null, null, sortOrder);
                notifyUri = NoteItems.CONTENT_URI;
                break;
            }
            case TAGS:
                cursor = db.query("tags", projection, selection, selectionArgs, null, null, sortOrder);
                notifyUri = NotesUris.TAGS_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), notifyUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case NOTE:
                return NotesUris.CONTENT_ITEM_TYPE;
            case NOTES:
            case ITEMS:
            case ITEMS_FILTER:
                return "vnd.android.cursor.dir/vnd.garrobex.note";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != NOTES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        final ContentValues row = new ContentValues(values);
        final long now = System.currentTimeMillis();
        if (!row.containsKey("timestamp")) {
            row.put("timestamp", now);
        }
        if (!row.containsKey("lastModifiedDate")) {
            row.put("lastModifiedDate", row.getAsLong("timestamp"));
        }
        putPlainBody(row);
        final SQLiteDatabase db = helper.getWritableDatabase();
        final long id = db.insertOrThrow("notes", null, row);
        syncTags(db);
        notifyChanged();
        return ContentUris.withAppendedId(NotesUris.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = MATCHER.match(uri);
        if (match != NOTES && match != NOTE) {
            throw new IllegalArgumentException("Cannot update " + uri);
        }
        if (match == NOTE) {
            selection = withId(selection);
            selectionArgs = withIdArg(uri, selectionArgs);
        }
        final SQLiteDatabase db = helper.getWritableDatabase();
        final ContentValues row = new ContentValues(values);
        if (!row.containsKey("lastModifiedDate")) {
            row.put("lastModifiedDate", System.currentTimeMillis());
        }
        int count = 0;
        if (row.containsKey("body") || row.containsKey("bodyType")) {
            // The plain body depends on both body and bodyType, so each row is converted with its
            // own stored values for the one that is not given.
            final Cursor c = db.query("notes", new String[] {"_id", "body", "bodyType"}, selection,
                    selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    final ContentValues one = new ContentValues(row);
                    if (!one.containsKey("body")) {
                        one.put("body", c.getString(1));
                    }
                    if (!one.containsKey("bodyType")) {
                        one.put("bodyType", c.getInt(2));
                    }
                    putPlainBody(one);
                    count += db.update("notes", one, "_id=?", new String[] {c.getString(0)});
                }
            } finally {
                c.close();
            }
        } else {
            count = db.update("notes", row, selection, selectionArgs);
        }
        if (count > 0) {
            syncTags(db);
            notifyChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = MATCHER.match(uri);
        if (match != NOTES && match != NOTE) {
            throw new IllegalArgumentException("Cannot delete " + uri);
        }
        if (match == NOTE) {
            selection = withId(selection);
            selectionArgs = withIdArg(uri, selectionArgs);
        }
        final SQLiteDatabase db = helper.getWritableDatabase();
        final int count = db.delete("notes", selection, selectionArgs);
        if (count > 0) {
            syncTags(db);
            notifyChanged();
        }
        return count;
    }

    private void notifyChanged() {
        getContext().getContentResolver().notifyChange(NotesUris.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(NoteItems.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(NotesUris.TAGS_URI, null);
        getContext().getContentResolver().notifyChange(AccountItems.CONTENT_URI, null);
    }

    /**
     * Keeps the tags table equal to the set of tag names the notes use.
     */
    private static void syncTags(SQLiteDatabase db) {
        final Set<String> names = new TreeSet<>();
        final Cursor c = db.query("notes", new String[] {"tags"}, "tags IS NOT NULL", null, null, null, null);
        try {
            while (c.moveToNext()) {
                for (String name : c.getString(0).split(";")) {
                    if (!name.trim().isEmpty()) {
                        names.add(name.trim());
                    }
                }
            }
        } finally {
            c.close();
        }
        final List<String> args = new ArrayList<>(names);
        final StringBuilder in = new StringBuilder();
        for (int i = 0; i < args.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        db.delete("tags", "name NOT IN (" + in + ")", args.toArray(new String[0]));
        for (String name : names) {
            final ContentValues v = new ContentValues();
            v.put("name", name);
            db.insertWithOnConflict("tags", null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Stores the body as plain text for the list: HTML bodies (bodyType 2) lose their markup,
     * block elements become lines and checklist items start with U+2610 (open) or U+2612 (done).
     */
    private static void putPlainBody(ContentValues row) {
        if (!row.containsKey("body")) {
            return;
        }
        final String body = row.getAsString("body");
        final Integer type = row.getAsInteger("bodyType");
        if (body == null || type == null || type != 2) {
            row.put("plain_body", body);
            return;
        }
        final StringBuilder out = new StringBuilder();
        appendText(Jsoup.parseBodyFragment(body).body(), out);
        row.put("plain_body", out.toString().trim());
    }

    private static void appendText(Node node, StringBuilder out) {
        for (Node child : node.childNodes()) {
            if (child instanceof TextNode) {
                out.append(((TextNode) child).getWholeText());
            } else if (child instanceof Element) {
                final Element e = (Element) child;
                if (e.tagName().equals("br")) {
                    out.append('\n');
                    continue;
                }
                final boolean block = e.isBlock();
                if (block && out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                    out.append('\n');
                }
                if (e.tagName().equals("li") && e.parent() != null
                        && e.parent().hasClass("bbcheckboxlist")) {
                    out.append(e.hasClass("bbchecked") ? "\u2612 " : "\u2610 ");
                }
                appendText(e, out);
                if (block && out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                    out.append('\n');
                }
            }
        }
    }

    private static String withId(String selection) {
        return and("_id=?", selection);
    }

    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        return concat(new String[] {uri.getLastPathSegment()}, selectionArgs);
    }

    private static String and(String first, String second) {
        return TextUtils.isEmpty(second) ? first : first + " AND (" + second + ")";
    }

    private static String[] concat(String[] first, String[] second) {
        if (second == null) {
            return first;
        }
        final String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}

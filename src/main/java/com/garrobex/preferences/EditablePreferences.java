/*
 * Implements SharedPreferences over a content provider: every getter goes through read(), which
 * fetches one key's text and converts it to the asked type. Edits gather in an EditorImpl and
 * reach the provider only on commit() or apply(). Each listener is wrapped in a ContentObserver
 * kept in the observers map, so the same listener object must be passed to unregister it. Nothing
 * is cached locally, so each read and commit is a provider round trip on the calling thread.
 */
package com.garrobex.preferences;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shared preferences kept by a preferences provider rather than in a local file, so that other
 * apps (and, when cross-profile, the other profile) can read and edit them.
 *
 * The store is the provider at {@code content://<authority>/<name>}; each row holds one preference
 * ({@link #KEY}, {@link #VALUE}); a change of a key is notified on
 * {@code content://<authority>/<name>/<key>}. Values are held as text.
 */
public class EditablePreferences implements SharedPreferences {
    /** Column of the preference key. */
    public static final String KEY = "key";
    /** Column of the preference value, as text. */
    public static final String VALUE = "value";
    /** Query parameter telling the provider the values are shared across profiles. */
    public static final String CROSS_PROFILE = "cross_profile";

    private final ContentResolver resolver;
    private final Uri uri;
    /**
     * One observer per listener; it is guarded by synchronizing on the map itself in register and
     * unregister.
     */
    private final Map<OnSharedPreferenceChangeListener, ContentObserver> observers = new HashMap<>();

    /**
     * Creates the preferences.
     *
     * @param resolver     resolver used to reach the provider
     * @param authority    authority of the preferences provider
     * @param name         name of the preferences
     * @param crossProfile whether the values are shared with the other profile
     */
    public EditablePreferences(final ContentResolver resolver, final String authority,
            final String name, final boolean crossProfile) {
        this.resolver = resolver;
        this.uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(name)
                .appendQueryParameter(CROSS_PROFILE, String.valueOf(crossProfile))
                .build();
    }

    /**
     * Returns the value of the first row matching the key, or null when there is no cursor, no row
     * or a null value; every getter and contains() treat null as absent. The cursor is closed in
     * finally even if reading throws.
     */
    @Nullable
    private String read(final String key) {
        final Cursor cursor = resolver.query(uri, new String[]{VALUE}, KEY + "=?",
                new String[]{key}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Values come back as stored text, so an int put as 42 reads here as "42" and a set as its
     * JSON text; if rows repeat a key, the last row wins.
     */
    @Override
    public Map<String, ?> getAll() {
        final Map<String, String> values = new HashMap<>();
        final Cursor cursor = resolver.query(uri, new String[]{KEY, VALUE}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    values.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return values;
    }

    @Override
    public String getString(final String key, final String defValue) {
        final String value = read(key);
        return value != null ? value : defValue;
    }

    /**
     * Expects the JSON array text that putStringSet writes, e.g. ["a","b"] gives {a, b}; text that
     * does not parse as a JSON array is reported as ClassCastException.
     */
    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        final String value = read(key);
        if (value == null) {
            return defValues;
        }
        try {
            final JSONArray array = new JSONArray(value);
            final Set<String> values = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
            return values;
        } catch (JSONException e) {
            throw new ClassCastException(key + " does not hold a string set");
        }
    }

    /**
     * A stored value that is not a decimal int, such as "1.5", throws NumberFormatException; the
     * default is used only when the key is absent.
     */
    @Override
    public int getInt(final String key, final int defValue) {
        final String value = read(key);
        return value != null ? Integer.parseInt(value) : defValue;
    }

    @Override
    public long getLong(final String key, final long defValue) {
        final String value = read(key);
        return value != null ? Long.parseLong(value) : defValue;
    }

    @Override
    public float getFloat(final String key, final float defValue) {
        final String value = read(key);
        return value != null ? Float.parseFloat(value) : defValue;
    }

    @Override
    public boolean getBoolean(final String key, final boolean defValue) {
        // Boolean.parseBoolean gives true only for "true" in any case, so any other stored text
        // reads as false, not as the default.
        final String value = read(key);
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    @Override
    public boolean contains(final String key) {
        return read(key) != null;
    }

    @Override
    public Editor edit() {
        return new EditorImpl();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(
            final OnSharedPreferenceChangeListener listener) {
        // The handler is bound to the main looper, so listeners are called on the main thread
        // whichever thread registered them.
        final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(final boolean selfChange, final Uri changed) {
                if (changed != null && changed.getPathSegments().size() > 1) {
                    listener.onSharedPreferenceChanged(EditablePreferences.this,
                            changed.getLastPathSegment());
                }
            }
        };
        // A listener that is already registered keeps its first observer; the one just built is
        // discarded without being registered.
        synchronized (observers) {
            if (observers.containsKey(listener)) {
                return;
            }
            observers.put(listener, observer);
        }
        resolver.registerContentObserver(uri.buildUpon().clearQuery().build(), true, observer);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            final OnSharedPreferenceChangeListener listener) {
        final ContentObserver observer;
        // An unknown or already removed listener yields null here, so nothing is unregistered for
        // it.
        synchronized (observers) {
            observer = observers.remove(listener);
        }
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
        }
    }

    /**
     * Collects changes and writes them to the provider; a null value removes the key.
     */
    private final class EditorImpl implements Editor {
        /**
         * Pending writes by key, where null marks a removal; a later put for the same key replaces
         * an earlier one.
         */
        private final Map<String, String> changes = new HashMap<>();
        /**
         * commit() applies the clear before the changes, so puts made on the same editor survive
         * the clear whichever order they were called in.
         */
        private boolean clear = false;

        @Override
        public Editor putString(final String key, @Nullable final String value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(final String key, @Nullable final Set<String> values) {
            // A set is stored as JSON array text in its iteration order, e.g. {a, b} becomes
            // ["a","b"].
            changes.put(key, values != null ? new JSONArray(values).toString() : null);
            return this;
        }

        @Override
        public Editor putInt(final String key, final int value) {
            changes.put(key, String.valueOf(value));
            return this;
        }

        @Override
        public Editor putLong(final String key, final long value) {
            changes.put(key, String.valueOf(value));
            return this;
        }

        @Override
        public Editor putFloat(final String key, final float value) {
            changes.put(key, String.valueOf(value));
            return this;
        }

        @Override
        public Editor putBoolean(final String key, final boolean value) {
            changes.put(key, String.valueOf(value));
            return this;
        }

        @Override
        public Editor remove(final String key) {
            changes.put(key, null);
            return this;
        }

        @Override
        public Editor clear() {
            clear = true;
            return this;
        }

        /**
         * The clear deletes every row; after that, each change is either a delete of the key's
         * rows or an insert of a key/value row. Changes are applied in HashMap order. The first
         * insert that returns null ends the commit with false, and the writes made before it stay
         * in place.
         */
        @Override
        public boolean commit() {
            try {
                if (clear) {
                    resolver.delete(uri, null, null);
                }
                for (Map.Entry<String, String> change : changes.entrySet()) {
                    if (change.getValue() == null) {
                        resolver.delete(uri, KEY + "=?", new String[]{change.getKey()});
                    } else {
                        final ContentValues values = new ContentValues();
                        values.put(KEY, change.getKey());
                        values.put(VALUE, change.getValue());
                        if (resolver.insert(uri, values) == null) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (IllegalArgumentException e) {
                // The provider is not installed.
                return false;
            }
        }

        /**
         * Runs commit() synchronously on the calling thread and drops its result.
         */
        @Override
        public void apply() {
            commit();
        }
    }
}

package com.garrobex.common.ui.editor;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A ContentField is an abstract class used to control database reads and writes.
 * Fields are used by ContentEditors to perform partial writes and move data between
 * concrete view types and content database field values.
 *
 * ContentFields provide a mechanism to manage state persistence, including dirty state
 * and provide methods to restore from bundles or cursors.
 *
 */
public abstract class ContentField<T extends View> {
    private final T view;
    private final String key;

    public ContentField(String key, T view) {
        this.key = key;
        this.view = view;
    }

    /**
     * Set the field to supply its' data into the correct cursor columns
     * for saving if the field is currently marked as dirty.
     */
    public void writeIfDirty(final ContentValues values) {
        if (isDirty()) {
            writeValuesAndReset(values);
        }
    }

    /**
     * Load field data from a cursor if the cursor contains the field's column.
     */
    public void readFromCursor(final Cursor cursor) {
        // If the column is absent the field is left untouched, so a cursor with fewer columns only
        // updates the fields it holds.
        if (cursor.getColumnIndex(getKey()) != -1) {
            restoreFromCursor(cursor);
        }
    }

    /**
     * Gets the column name used as the binding key
     */
    public String getKey() {
        return key;
    }

    /**
     * Provides subclasses access to the content view
     */
    protected T getView() {
        return view;
    }

    /**
     * Implemented by sub classes to load from ContentValues
     */
    abstract public void readValues(final ContentValues values);

    /**
     * Implemented by sub classes to write values to ContentValues buffer and reset
     * the clean state
     */
    abstract public void writeValuesAndReset(final ContentValues values);

    /**
     * Implemented by sub classes to write to a ContentValues buffer without updating
     * the dirty state
     */
    abstract public void writeValues(final ContentValues values);

    /**
     * Implemented by sub classes to restore field data from a cursor without pushing
     * data back to the underlying content table
     */
    abstract protected void restoreFromCursor(final Cursor cursor);

    /**
     * Returns the dirty state of the ContentField
     */
    abstract public boolean isDirty();

    /**
     * Sets the clean state of the field
     */
    abstract public void resetBaseline();

    /**
     * Stores runtime values in a bundle for later restoration
     */
    abstract public void onSaveInstanceState(final Bundle state);

    /**
     * Restores runtime values from a bundle
     */
    abstract public void onRestoreInstanceState(final Bundle state);

    /**
     * TextField provides a single string text-backed ContentField implementation for content items
     * that uses a TextView backing.
     */
    public static class TextField extends ContentField<TextView> {
        private String baselineText;
        private int savedHash = 0;

        public TextField(String key, TextView view) {
            super(key, view);
            baselineText = view.getText().toString();
        }

        @Override
        public boolean isDirty() {
            final String text = getView().getText().toString();
            // Hashes are compared rather than strings, so the baseline can be kept in instance
            // state as one int. Different texts with equal hashes read as clean.
            return baselineHash() != text.hashCode();
        }

        private int baselineHash() {
            // A savedHash of 0 means it has not been computed yet. A baseline whose hash really is
            // 0 is recomputed on every call.
            if ( savedHash == 0 && baselineText != null) {
                savedHash = baselineText.hashCode();
            }
            return savedHash;
        }

        @Override
        public void resetBaseline() {
            // Clearing the cached hash makes the next baselineHash call use the new baselineText.
            savedHash = 0;
            baselineText = getView().getText().toString();
        }


        @Override
        protected void restoreFromCursor(final Cursor cursor) {
            // The loaded text becomes both the baseline and the displayed text.
            baselineText = cursor.getString(cursor.getColumnIndexOrThrow(getKey()));
            getView().setText(baselineText);
        }

        @Override
        public void readValues(final ContentValues values) {
            // The baseline is not touched, so text that differs from it makes the field dirty. A
            // missing key leaves the text as it is.
            final String tmp = values.getAsString(getKey());
            if (tmp != null) {
                getView().setText(tmp);
            }
        }

        @Override
        public void writeValuesAndReset(final ContentValues values) {
            writeValues(values);
            resetBaseline();
        }

        @Override
        public void writeValues(final ContentValues values) {
           values.put(getKey(), getView().getText().toString());
        }

        @Override
        public void onSaveInstanceState(final Bundle state) {
            // Only the baseline hash is stored, keyed by the column name, so the dirty comparison
            // still works after recreation.
            state.putInt(getKey(), baselineHash());
        }

        @Override
        public void onRestoreInstanceState(final Bundle state) {
            if (state.containsKey(getKey())) {
                // A restored hash takes precedence over the baseline text's hash until
                // resetBaseline.
                savedHash = state.getInt(getKey());
            }
        }
    }

    /**
     * ImmutableField provides a field whose value may be set once, but never changed
     * to a different value afterwards.
     */
    public static class ImmutableField extends ContentField<View> {
        private final boolean allowNull;
        private String mValue = null;

        public ImmutableField(String key, boolean allowNull) {
            // This field has no view, so getView returns null.
            super(key, null);
            this.allowNull = allowNull;
        }

        @Override
        public boolean isDirty() {
            // Because this is never dirty, writeIfDirty and updates never include it. It is
            // written only through writeValues and writeValuesAndReset.
            return false;
        }

        @Override
        public void resetBaseline() {
            // Nothing to do
        }

        @Override
        public void writeValues(final ContentValues values) {
            values.put(getKey(), mValue);
        }

        @Override
        protected void restoreFromCursor(final Cursor cursor) {
            setValueOnce(cursor.getString(cursor.getColumnIndexOrThrow(getKey())));
        }

        @Override
        public void onRestoreInstanceState(final Bundle state) {
            if (state.containsKey(getKey())) {
                setValueOnce(state.getString(getKey()));
            }
        }

        @Override
        public void onSaveInstanceState(final Bundle state) {
            state.putString(getKey(), mValue);
        }

        @Override
        public void writeValuesAndReset(ContentValues values) {
            // A null value is written only when allowNull is set; otherwise the key is left out.
            if ((mValue != null) || allowNull) {
                values.put(getKey(), mValue);
            }
        }

        @Override
        public void readValues(ContentValues values) {
            setValueOnce(values.getAsString(getKey()));
        }

        private void setValueOnce(final String value) {
            // Null is accepted while the field is unset. Once a value is set, writing the same
            // value is allowed, but a different value or null throws.
            if (mValue == null) {
                mValue = value;
            } else if (!mValue.equals(value)) {
                throw new IllegalStateException("Immutable value already set");
            }
        }
    };
}

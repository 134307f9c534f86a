package com.garrobex.tasksnotes.ui.property.binding;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrobex.common.ui.editor.ContentField;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

/**
 * Tags are handled as one string. Dirty means differing from the last saved string.
 */
public class TagsBinding extends ContentField<TagsProperty> {
    /**
     * Last saved state of the tags, used in isDirty to see if it changed.
     */
    private String lastTags;

    /**
     * Create an instance of the binding.
     *
     * @param key Key used to load and write the value from/to values.
     * @param view The view to observe and write values from.
     */
    public TagsBinding(final String key, final TagsProperty view) {
        super(key, view);
        // The baseline includes any tag still being composed.
        lastTags = view.getAddedTagsAndComposingTagAsString();
    }

    @Override
    protected void restoreFromCursor(final Cursor c) {
        final String tags = c.getString(c.getColumnIndexOrThrow(this.getKey()));
        // The loaded value becomes the baseline as well as the view content, so a freshly loaded
        // row starts out clean.
        getView().setTags(lastTags = tags);
    }

    @Override
    public void readValues(ContentValues from) {
        if (from.containsKey(this.getKey())) {
            // The baseline is not updated here, so tags read this way make the field dirty when
            // they differ.
            getView().setTags(from.getAsString(this.getKey()));
        }
    }

    @Override
    public void writeValuesAndReset(ContentValues to) {
        writeValues(to);
        resetBaseline();
    }

    @Override
    public void writeValues(ContentValues to) {
        final String value = getView().getAddedTagsAndComposingTagAsString();
        // An empty tag string is written as null, so empty and absent are stored the same way.
        if (!TextUtils.isEmpty(value)) {
            to.put(this.getKey(), value);
        } else {
            to.putNull(this.getKey());
        }
    }

    @Override
    public boolean isDirty() {
        // A null baseline and an empty one are treated alike. For example, a null baseline with ""
        // in the view is not dirty.
        if (TextUtils.isEmpty(lastTags)) {
            return !TextUtils.isEmpty(getView().getAddedTagsAndComposingTagAsString());
        }
        return !TextUtils.equals(lastTags, getView().getAddedTagsAndComposingTagAsString());
    }

    @Override
    public void resetBaseline() {
        lastTags = getView().getAddedTagsAndComposingTagAsString();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString(this.getKey(), lastTags);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        // A missing key gives a null baseline, which isDirty treats as empty.
        lastTags = state.getString(this.getKey());
    }
}

package com.garrobex.notes.ui.property;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.garrobex.notes.NotesContract;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

/**
 * The tags field of the note editor: completions come from the tags of the notes provider, in
 * name order. The provider keeps the tags of one profile, so both tag uris are its tags uri.
 */
public class NoteTagsProperty extends TagsProperty {

    public NoteTagsProperty(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Uri getUnifiedTagsContentUri() {
        return NotesUris.TAGS_URI;
    }

    @Override
    protected Uri getTagsContentUri() {
        return NotesUris.TAGS_URI;
    }

    @Override
    protected String getTagsSortOrder() {
        return NotesContract.NAME_SORT_ORDER;
    }
}

/*
 * A tags view that draws each tag as a ColorTag and keeps its value as a String with surrounding
 * whitespace trimmed.
 */
package com.garrobex.tasksnotes.ui.property.tags;

import android.content.Context;
import android.util.AttributeSet;

import com.garrobex.tasksnotes.ui.TasksNotesResources;
import com.garrobex.widget.tags.BaseTags;

public class TasksNotesTags extends BaseTags {

    @Override
    public void onTagsCleared() {

    }

    @Override
    protected Object createTag(CharSequence text) {
        return normalizeTag(text);
    }

    public TasksNotesTags(Context context, AttributeSet attrs) {
        super(context, attrs, ColorTag.class, String.class);
        // Flag 1 is the flag that TagsProperty reads back through getTagsWithFlags(1).
        setAutoGenerateTagFlags(1);
        setUseSoftFocus(false);
        getTextView().setHint(TasksNotesResources.string.tasksnotesui_no_tags);
        getTextView().setTextAppearance(context, TasksNotesResources.style.tasksnotesui_TextAppearance_Property);
    }

    /**
     * For example, "  work " becomes "work".
     */
    protected String normalizeTag(CharSequence tag) {
        return tag.toString().trim();
    }
}

/*
 * Specializes the shared account editor for notes through constructor arguments alone, adding no
 * behaviour of its own.
 */
package com.garrobex.notes.ui.property;

import android.content.Context;
import android.util.AttributeSet;

import com.garrobex.notes.R;
import com.garrobex.tasksnotes.ui.property.AccountEditView;

public class NoteAccountPropertyEditView extends AccountEditView {
    /**
     * Has the two-argument signature that Android layout inflation calls.
     */
    public NoteAccountPropertyEditView(Context context, AttributeSet attrs) {
        super(32L, R.string.local_notes, context, attrs);
    }
}

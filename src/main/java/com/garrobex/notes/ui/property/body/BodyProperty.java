/*
 * Binds a rich-text editor to the note's "body" and "bodyType" fields; these names and the values
 * 2 and 1 match those NoteVoiceActivity uses when inserting notes.
 */
package com.garrobex.notes.ui.property.body;

import com.garrobex.tasksnotes.ui.property.binding.RichTextBinding;
import com.garrobex.tasksnotes.ui.property.richtext.RichTextEditor;

public class BodyProperty extends RichTextBinding {
    public BodyProperty(RichTextEditor editText) {
        super("body",
                "bodyType",
                2,
                1, editText);
    }
}

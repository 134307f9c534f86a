package com.garrobex.tasksnotes.ui.property.binding;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.utils.EmailLinker;
import com.garrobex.common.utils.Logger;
import com.garrobex.common.utils.PhoneLinker;
import com.garrobex.common.utils.TextLinkifier;
import com.garrobex.common.utils.UrlLinker;
import com.garrobex.common.ui.editor.FieldBinding;
import com.garrobex.tasksnotes.ui.property.richtext.RichTextEditor;

import java.util.ArrayList;

/**
 * Binds a rich text editor to a text value and a type value. Dirty state comes from editor change
 * callbacks, not from comparing content.
 */
public class RichTextBinding extends FieldBinding<RichTextEditor> {
    /**
     * Create the binding.
     *
     * @param descKey Key of the text in the values.
     * @param typeKey Key of the text type in the values.
     */
    public RichTextBinding(final String descKey, final String typeKey, final int htmlType, final int plainType, final RichTextEditor view) {
        super(descKey, view);
        // Instance initializers run right after super(), so listener is already set here even
        // though it is declared below.
        view.addTextChangeListener(listener);
        this.typeKey = typeKey;
        this.htmlType = htmlType;
        this.plainType = plainType;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void resetBaseline() {
        dirty = false;
        // Ensure all the modifications are flushed.
        this.getView().flushEdits();
    }

    @Override
    public void restoreFromCursor(Cursor c) {
        final String text = c.getString(c.getColumnIndexOrThrow(this.getKey()));
        // Null text or a missing type column leaves the editor unchanged. Any type other than
        // plainType is loaded as HTML.
        if (text != null && c.getColumnIndex(typeKey) != -1) {
            final int type = c.getInt(c.getColumnIndex(typeKey));
            if (type == plainType) {
                this.getView().setPlainText(text);
            } else {
                this.getView().setHtml(text);
            }
        }
    }

    @Override
    public void readValues(ContentValues from) {
        final String text = from.getAsString(this.getKey());
        // Null or empty text leaves the editor and dirty unchanged. New text marks the field
        // dirty. A missing type is treated as HTML.
        if (text != null && !text.isEmpty()) {
            dirty = true;

            final Integer type = from.getAsInteger(typeKey);
            if (type != null && type == plainType) {
                this.getView().setPlainText(text);
            } else {
                this.getView().setHtml(text);
            }
        }
    }

    @Override
    public void writeValuesAndReset(ContentValues to) {
        // This writes the text captured by the last onDocumentFetched. Before any content arrives,
        // that is "" written as plain type.
        writeValues(to);
        resetBaseline();
    }

    private static String linkify(final String text) {
        // Null or empty text is returned as given. If linking throws, the unlinked text is
        // returned. Linkers run in the order email, URL, phone.
        if (text != null && text.length() > 0) {
            final ArrayList<TextLinkifier.Linker> linkers = new ArrayList<TextLinkifier.Linker>(3);
            linkers.add(new EmailLinker());
            linkers.add(new UrlLinker());
            linkers.add(new PhoneLinker());
            try {
                return TextLinkifier.linkify(text, linkers);
            } catch (Exception e) {
                // If anything goes wrong with this then just return the text as if we just formatted it plain.
                Logger.logThrowable("TaskNotesCommon", e, "Could not linkify string");
            }
        }
        return text;
    }
    @Override
    public void writeValues(ContentValues to) {
        // Only HTML is linkified. Plain text is stored exactly as captured.
        if (isHtml) {
            // Linkify the html before writing it.
            to.put(this.getKey(), linkify(text));
            to.put(typeKey, htmlType);
        } else {
            to.put(this.getKey(), text);
            to.put(typeKey, plainType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Only the dirty flag is saved here, under the same key as the text value.
        state.putBoolean(this.getKey(), dirty);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        if (state.containsKey(this.getKey())) {
            dirty = state.getBoolean(this.getKey());
        }
    }

    @Override
    public void markDirty() {
        // We need to get the data out and end up calling our callback.
        this.getView().queueContent(listener, this.getView().getEditMode() == 2);
    }

    private class RichTextListener implements  RichTextEditor.ContentCallback, RichTextEditor.TextChangeListener {
        @Override
        public void onDocumentFetched(final String content, boolean isHtml) {
            text = content;
            RichTextBinding.this.isHtml = isHtml;
            // Listeners are notified only after both text and isHtml are updated.
            RichTextBinding.this.notifyListeners();
        }

        @Override
        public void onSelectionChanged() {
            dirty = true;
        }
    }

    /**
     * Listener we attach to find out if something has changed. We use this to monitor changes for the dirty indication.
     */
    private final RichTextListener listener = new RichTextListener();

    /**
     * The key for the type in the values.
     */
    private final String typeKey;

    /**
     * The html type to write.
     */
    private final int htmlType;

    /**
     * The plain text type to write.
     */
    private final int plainType;

    /**
     * The text stored in this field, either html or plain text.
     */
    private String text = "";

    /**
     * Is the text that we have either set or retrieved HTML.
     */
    private boolean isHtml;

    /**
     * Has anything changed?
     */
    private boolean dirty;
}

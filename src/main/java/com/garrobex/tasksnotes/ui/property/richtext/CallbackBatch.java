/*
 * Groups content callbacks that want the document in the same form, so one fetch can serve all of
 * them. A batch takes in another only when the other is non-null, holds at least one callback and
 * has the same plainText flag.
 */
package com.garrobex.tasksnotes.ui.property.richtext;

import com.garrobex.tasksnotes.ui.accounts2.Matchable;

import java.util.ArrayList;
import java.util.List;

class CallbackBatch implements Matchable<CallbackBatch> {
    public final List<RichTextEditor.ContentCallback> callbacks;
    public final boolean plainText;

    @Override
    public boolean matches(CallbackBatch obj) {
        // A true result is not a pure comparison: it means the other batch's callbacks have
        // already been appended to this one.
        return mergeWith(obj);
    }

    CallbackBatch(RichTextEditor.ContentCallback callback, boolean plainText) {
        this.plainText = plainText;
        this.callbacks = new ArrayList<>();
        if (callback != null) {
            this.callbacks.add(callback);
        }
    }

    public boolean mergeWith(CallbackBatch other) {
        if (other == null || other.callbacks.size() <= 0 || this.plainText != other.plainText) {
            return false;
        }
        this.callbacks.addAll(other.callbacks);
        return true;
    }
}

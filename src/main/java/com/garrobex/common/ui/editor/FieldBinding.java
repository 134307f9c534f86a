package com.garrobex.common.ui.editor;

import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A field that can be grouped with other field bindings. FieldBindings allow
 * registering listeners that are notified when the binding has finished the
 * work started by markDirty.
 */
public abstract class FieldBinding<T extends View> extends ContentField<T> {

    /**
     * Any object that wishes to be notified by a FieldBinding should implement
     * this interface and register itself with the FieldBinding via addListener
     */
    public interface FieldChangeListener {
        void onFieldChanged(FieldBinding<?> field);
    }

    /**
     * Listeners are notified in the order they were added. The same listener added twice is
     * notified twice.
     */
    private final List<FieldChangeListener> listeners =
        new LinkedList<FieldChangeListener>();

    public FieldBinding(String key, T view) {
        super(key, view);
    }

    public void addListener(FieldChangeListener listener) {
        // Null listeners are ignored.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    protected void notifyListeners() {
        for(FieldChangeListener listener : listeners) {
            listener.onFieldChanged(this);
        }
    }

    /**
     * Called by a FieldGroup for this binding; implementations report back
     * to the registered listeners via notifyListeners.
     */
    public abstract void markDirty();
}

package com.garrobex.pim.settings.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * This custom EditText sends a callback when selection changes.
 */
public class SelectableEditText extends AppCompatEditText {
    /**
     * Callback when the EditText selection changes.
     */
    public interface OnSelectionChangedListener {
        /**
         * Callback when the EditText selection changes.
         *
         * @param selStart The new selection start pos.
         * @param selEnd   The new selection end pos.
         */
        void onSelectionChange(int selStart, int selEnd);
    }

    private List<OnSelectionChangedListener> listeners = new ArrayList<>();

    /**
     * Registers a callback to be notified when the selection changes.
     *
     * @param listener The callback to add.
     */
    public void addOnSelectionChangedListener(OnSelectionChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Unregisters a previously added selection callback.
     *
     * @param listener The callback to remove.
     */
    public void removeOnSelectionChangedListener(OnSelectionChangedListener listener) {
        listeners.remove(listener);
    }

    public SelectableEditText(Context context) {
        super(context);
    }

    public SelectableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The TextView constructor can report selection changes before this class's field
        // initializers run, when listeners is still null.
        if (listeners != null) {
            // Listeners are notified before the superclass handles the change.
            for (OnSelectionChangedListener listener : listeners) {
                listener.onSelectionChange(selStart, selEnd);
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

}

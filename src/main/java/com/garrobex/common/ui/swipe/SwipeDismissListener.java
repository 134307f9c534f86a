package com.garrobex.common.ui.swipe;

import com.garrobex.common.ui.list.selection.Selectable;

/**
 * Callback for SwipeDismissTouchListener.
 * 
 */
public interface SwipeDismissListener {

    /**
     * Called when an item is dismissed towards the start of the list. See
     * {@link SwipeDismissTouchListener.DismissDirection}.
     */
    void onDismissedAtStart(Selectable selectable, Object data);

    /**
     * See {@link #onDismissedAtStart(Selectable, Object)}
     */
    void onDismissedAtEnd(Selectable selectable, Object data);

}

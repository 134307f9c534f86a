package com.garrobex.common.ui.swipe;

import android.view.View;

/**
 * Used by SwipeAdapter to create SwipeItemViews
 */
@Deprecated
public interface SwipeViewProvider {

    /**
     * @return New instance of the view to show when an item is swiped
     */
    public View getBackView();

    /**
     * @return New instance of the front view to display in each SwipeItemView
     */
    public View getFrontView();

    /**
     * Create the button that is only shown in the back view if this view will be clickable.
     *
     * @param parent Parent view for the button
     * @return New instance of the undo button
     */
    public View createUndoButton(View parent);
}

package com.garrobex.common.ui.list;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Handling of taps and of the selection menu of a list whose items come from a
 * {@link ListItemSource}.
 */
public interface SelectionCallbacks {

    boolean onCreateSelectionMenu(Menu menu);

    boolean onSelectionMenuItemClicked(MenuItem item);

    /**
     * Called first when an item is tapped.
     *
     * @param item the adapter's item at the tapped position
     * @return true if the tap was consumed; false lets the source select the item
     */
    boolean onItemClicked(Object item);

    void onSelectionCleared();
}

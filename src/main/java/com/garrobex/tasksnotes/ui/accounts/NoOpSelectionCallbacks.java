package com.garrobex.tasksnotes.ui.accounts;

import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.common.ui.list.SelectionCallbacks;

/**
 * This is a no-op class that allows a list to provide no special handling to the
 * bulk selection features.
 */
public class NoOpSelectionCallbacks implements SelectionCallbacks {
    @Override
    public boolean onCreateSelectionMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onSelectionMenuItemClicked(MenuItem item) {
        return true;
    }

    /**
     * Returns false, so a tap is not consumed here. The menu methods report handled and do
     * nothing.
     */
    @Override
    public boolean onItemClicked(Object item) {
        return false;
    }

    @Override
    public void onSelectionCleared() {

    }
}

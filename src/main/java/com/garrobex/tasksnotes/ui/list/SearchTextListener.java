package com.garrobex.tasksnotes.ui.list;

/**
 * Interface used by UI classes that display a list of items which the user can filter using a
 * search bar. The UI code should notify the listener that implements
 * this interface when new text is entered by the user in the search bar.
 */

public interface SearchTextListener {
    void onSearchTextChanged(String newText);
}

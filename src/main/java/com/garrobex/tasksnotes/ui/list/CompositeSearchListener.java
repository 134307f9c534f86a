/*
 * Forwards each search-text change to every registered SearchTextListener, in the order they were
 * added.
 */
package com.garrobex.tasksnotes.ui.list;

import java.util.ArrayList;
import java.util.List;

public class CompositeSearchListener implements SearchTextListener
{
    private final List<SearchTextListener> listeners;

    public CompositeSearchListener()
    {
        this.listeners = new ArrayList<SearchTextListener>(2);
    }

    @Override
    public void onSearchTextChanged(final String currentFilter)
    {
        for (final SearchTextListener l : this.listeners)
        {
            l.onSearchTextChanged(currentFilter);
        }
    }

    public boolean addListener(final SearchTextListener listener)
    {
        // Null or already-present listeners, compared with equals, are rejected with false, so
        // each listener gets one call per change.
        if (listener != null && !this.listeners.contains(listener))
        {
            return this.listeners.add(listener);
        }
        return false;
    }
}

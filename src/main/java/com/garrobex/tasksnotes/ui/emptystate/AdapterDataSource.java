/*
 * Adapts a RecyclerView adapter as an empty-state data source: it is empty when the adapter holds
 * no items, and each observer is told of changes through its own adapter data observer.
 */
package com.garrobex.tasksnotes.ui.emptystate;

import android.support.v7.widget.RecyclerView;

public class AdapterDataSource implements EmptyStateView.DataSource {

    private final RecyclerView.Adapter adapter;

    public AdapterDataSource(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isEmpty() {
        return adapter.getItemCount() == 0;
    }

    @Override
    public void registerObserver(final EmptyStateView.DataChangeListener observer) {
        // A null observer is ignored, and no adapter observer is registered for it.
        if (observer != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                // Only onChanged is overridden, so only whole data-set change notifications reach
                // the observer.
                @Override
                public void onChanged() {
                    super.onChanged();
                    observer.onDataChanged();
                }
            });
        }
    }

}

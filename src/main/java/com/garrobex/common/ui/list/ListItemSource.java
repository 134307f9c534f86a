package com.garrobex.common.ui.list;

import android.app.LoaderManager;
import android.widget.BaseAdapter;

import com.garrobex.common.ui.delegate.Delegate;

/**
 * The delegate of a {@link DelegateListFragment}: it supplies the adapter the list shows and is
 * told when an item of the list is tapped or long pressed.
 */
public interface ListItemSource extends Delegate {

    /**
     * How the items are laid out.
     */
    enum Style {
        LIST
    }

    Style getStyle();

    /**
     * Called when an item is tapped and the {@link SelectionCallbacks} did not consume the tap.
     *
     * @param item the adapter's item at the tapped position
     */
    void onItemSelected(Object item);

    /**
     * Called once the list is created, so the source can start the loaders of its adapter.
     *
     * @param loaderManager the loader manager of the list fragment
     * @param itemId        the unique id of the list fragment
     */
    void initLoader(LoaderManager loaderManager, int itemId);

    BaseAdapter getAdapter();

    SelectionCallbacks getSelectionCallbacks();

    /**
     * Called when an item is long pressed.
     *
     * @param item the adapter's item at the pressed position
     */
    void onItemLongPressed(Object item);
}

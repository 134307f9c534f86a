package com.garrobex.common.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrobex.common.ui.delegate.DelegateFragment;

/**
 * A fragment showing a list whose adapter, taps and long presses belong to its delegate, a
 * {@link ListItemSource} given by the {@link DelegateFragment.DelegateProvider}.
 */
public class DelegateListFragment extends DelegateFragment<ListItemSource> {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        // The rows of the adapter draw their own dividers.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        return listView;
    }

    /**
     * The delegate is asked for here, once the provider has finished its own creation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ListItemSource source = getDelegate();
        listView.setAdapter(source.getAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Object item = parent.getItemAtPosition(position);
                // The selection callbacks see the tap first; only an unconsumed tap selects.
                if (!source.getSelectionCallbacks().onItemClicked(item)) {
                    source.onItemSelected(item);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                source.onItemLongPressed(parent.getItemAtPosition(position));
                return true;
            }
        });

        source.initLoader(getLoaderManager(), getUniqueId());
    }

    public ListView getListView() {
        return listView;
    }
}

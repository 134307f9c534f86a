/*
 * Wraps the adapter of a ListItemSource so each row becomes a SwipeItemView that holds the
 * source's row over a SwipeItemLayout of back and optional front views. Counts, items, view types
 * and observer registration all pass straight to the wrapped adapter. getView builds a new row
 * only when no convertView is given; recycled rows are reused and their content is rebound in
 * place. Each new row also sets the dismiss direction on the shared SwipeDismissTouchListener, so
 * the last row built decides it for the whole list.
 */
package com.garrobex.common.ui.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.list.ListItemSource;
import com.garrobex.common.ui.list.StickySectionListView;

/**
 * Adapter that wraps a provided adapter to implement swipable views.
 * 
 */
public class SwipeAdapter extends BaseAdapter implements WrapperListAdapter, StickySectionListView.SectionTypeChecker {

    private ListAdapter wrappedAdapter;
    private final ListItemSource itemSource;
    private Context mContext;
    private AbsListView listView;
    private SwipeDismissTouchListener touchListener;

    public SwipeAdapter(AbsListView listView, Context ctx, ListItemSource itemSource, SwipeDismissTouchListener touchListener) {
        // getAdapter is called only here; the adapter found now is the one every delegating method
        // uses.
        if (itemSource != null) {
            this.wrappedAdapter = itemSource.getAdapter();
        }
        this.itemSource = itemSource;
        mContext = ctx;
        this.listView = listView;
        this.touchListener = touchListener;
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeItemView swipeItemView = null;
        // A null convertView means a fresh row. Otherwise the row must be a SwipeItemView built
        // earlier by this adapter, as the cast below expects.
        if (convertView == null) {
            View view = wrappedAdapter.getView(position, convertView, parent);
            SwipeItemLayout itemLayout = new SwipeItemLayout(mContext);

            View undoButton = null;
            // A SwipeViewProvider source supplies its own views: with no front view only swipes
            // toward the start are allowed, and with one both directions are.
            if (itemSource instanceof SwipeViewProvider) {
                SwipeViewProvider provider = (SwipeViewProvider) itemSource;

                View backView = provider.getBackView();

                View frontView = provider.getFrontView();
                if (frontView == null) {
                    touchListener.setDismissDirection(SwipeDismissTouchListener.DismissDirection.START);
                } else {
                    touchListener.setDismissDirection(SwipeDismissTouchListener.DismissDirection.BOTH);
                    itemLayout.setFrontView(frontView);
                }

                itemLayout.setBackView(backView);

                // The back view is passed as the button's parent, since getLeftSwipeView returns
                // the back view.
                undoButton = provider.createUndoButton(itemLayout.getLeftSwipeView());
            } else {
                // Other sources get the shared delete layout as the back view, its undoIconLayout
                // child as the undo button, and start-only swiping.
                View backView = View.inflate(mContext, CommonUiResources.ResLayout.commonui_delete_layout, null);
                undoButton = backView.findViewById(CommonUiResources.ResId.undoIconLayout);
                itemLayout.setBackView(backView);
                touchListener.setDismissDirection(SwipeDismissTouchListener.DismissDirection.START);
            }

            // Null interpolators make the SwipeItemView create default scrollers.
            swipeItemView = new SwipeItemView(listView, view, itemLayout, null, null);
            swipeItemView.setPosition(position);
            swipeItemView.setIsSwipable(isSwipeable(position));

            // A provider may return no undo button. The row's onClick closes it and cancels its
            // running animation, which keeps a start-swiped item from being dismissed.
            if (undoButton != null) {
                // If undo button clicked, close the item being swiped.
                undoButton.setOnClickListener(swipeItemView);
            }
        } else {
            swipeItemView = (SwipeItemView) convertView;
            swipeItemView.setPosition(position);

            // A row dismissed earlier stays hidden when it is recycled, so it is collapsed with
            // GONE.
            if (swipeItemView.isHidden()) {
                swipeItemView.setVisibility(View.GONE);
            }

            // The returned view is ignored, so the wrapped adapter must bind into the content view
            // passed in.
            wrappedAdapter.getView(position, swipeItemView.getContentView(), parent);
        }

        return swipeItemView;
    }

    /**
     * Observers are registered on the wrapped adapter, so its change notifications reach the list
     * without passing through this adapter.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrappedAdapter.isEnabled(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    /**
     * Negative positions count as swipeable; otherwise rows of the section view type (1) are not.
     * Example: type 1 gives false, type 0 gives true.
     */
    public boolean isSwipeable(int position) {
        return position < 0 || !isSectionViewType(getItemViewType(position));
    }

    @Override
    public boolean isSectionViewType(int viewType) {
        return viewType == 1;
    }

}

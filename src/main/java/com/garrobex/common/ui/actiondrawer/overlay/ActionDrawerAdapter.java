package com.garrobex.common.ui.actiondrawer.overlay;

import android.view.View;
import android.view.ViewGroup;

import com.garrobex.ui.pagerbookmark.ViewCachePagerAdapter;

/**
 * An adapter for the ActionDrawerOverlay.
 */
public abstract class ActionDrawerAdapter extends ViewCachePagerAdapter {

    /**
     * {@inheritDoc}
     */
    @Override
    public View createItemView(ViewGroup viewGroup, int position) {
        // Each page gets an empty placeholder view.
        return new View(viewGroup.getContext());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItemKey(int position) {
        // The position doubles as the page key.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finishRemoval(int position) {
        // nothing to do
    }

    /**
     * Selects a page to show. Selecting the page one past the last one dismisses
     * the overlay.
     */
    public void selectPage(int position) {
        if (viewPager == null) {
            return;
        }
        // Selecting the page already shown does nothing.
        if (viewPager.getCurrentItem() == position) {
            return;
        }
        // getCount is one past the last index. With 3 pages, position 3 dismisses the overlay.
        if (position == getCount()) {
            ((ActionDrawerOverlay) viewPager).dismiss();
        } else {
            viewPager.setCurrentItem(position);
        }
    }
}

package com.garrobex.ui.pagerbookmark;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * PagerBookmarkView is a special ViewGroup class to generate Bookmark-style
 * headers for the pages of a ViewPager.
 *
 * This class cannot be used standalone, and is expected to be used as
 * a descendant of a ViewPager.
 *
 * This class creates a set of Views (of any widget type) to display
 * the title of each page.
 *
 * The default PagerBookmarkView class has a single ClickListener that
 * will scroll between the 0 to N-1 pages of the view content.
 */
public class PagerBookmarkView extends PagerBookmarkBase
        implements ViewPager.OnAdapterChangeListener, ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    protected ViewCachePagerAdapter adapter;
    protected int currentPosition;

    /** Listener that will help bookmarks match page changes/orientation changes. */
    protected final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshChildren();
        }
    };

    /** Process the childrens' click events. */
    protected final OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (viewPager != null) {
                // The child index is the page index, so children must stay in page order.
                viewPager.setCurrentItem(indexOfChild(view), true);
            }
        }
    };

    /** Item last bound to each child, by position. */
    protected final SparseArray<Object> boundItems = new SparseArray<Object>();

    /** Required constructor: horizontal orientation is default. */
    public PagerBookmarkView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setOrientation(int orientation) {
        // Only horizontal layouts are supported.
        super.setOrientation(orientation);
        // The check runs after super, so a vertical orientation is already applied when this
        // throws.
        if (orientation == VERTICAL) {
            throw new IllegalStateException(
                    "PagerBookmarkView is designed to be a horizontal LinearLayout");
        }
    }

    /** Called when the parent ViewPager's adapter changes. */
    @Override
    public void onAdapterChanged(ViewPager viewPager, PagerAdapter from, PagerAdapter to) {
        if (from != null) {
            // Detach from the old adapter so its changes stop refreshing this strip.
            from.unregisterDataSetObserver(dataSetObserver);
        }

        // We require a ViewCachePagerAdapter to be used for the strip.
        adapter = (ViewCachePagerAdapter) to;
        // A non-ViewCachePagerAdapter fails the cast above. A pager with no adapter at attach time
        // ends here.
        if (adapter == null) {
            throw new IllegalStateException(
                    "PagerBookmarkView requires that the parent ViewPager have a ViewPagerAdapter");
        }

        // Later data changes rebuild the bookmarks through refreshChildren().
        adapter.registerDataSetObserver(dataSetObserver);
        refreshChildren();
    }

    /** Called when a page is selected: update the old and the new bookmark. */
    @Override
    public void onPageSelected(int position) {
        if (adapter == null) {
            throw new IllegalStateException(
                    "PagerBookmarkView got to onPageSelected() without its ViewPagerAdapter set");
        }
        // On first attach currentPosition is 0, so page 0 is skipped here. refreshChildren() has
        // already marked it active.
        if (currentPosition == position) {
            return;
        }

        int count = adapter.getCount();
        final View oldChild = getChildAt(currentPosition);
        // The old position may lie past the end after pages were removed, and getChildAt() returns
        // null out of range.
        if (currentPosition < count && oldChild != null) {
            updateChild(adapter, oldChild, currentPosition, false);
        }
        final View newChild = getChildAt(position);
        if (position < count && newChild != null) {
            updateChild(adapter, newChild, position, true);
        }
        // This is recorded even when no child exists, so the next selection starts from here.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Find parent ViewPager
        ViewParent parent = getParent();
        // This walks all ancestors, not just the direct parent, and stops at the nearest
        // ViewPager.
        while (parent instanceof View) {
            if (parent instanceof ViewPager) {
                viewPager = (ViewPager) parent;
                break;
            }
            parent = parent.getParent();
        }
        if (viewPager == null) {
            throw new IllegalStateException(
                    "PagerBookmarkView is designed to be a descendant of a ViewPager");
        }

        viewPager.addOnAdapterChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // Bind the current adapter now. There is no previous adapter to unregister.
        onAdapterChanged(viewPager, null, viewPager.getAdapter());
        // Mark the pager's current page as the active bookmark.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewPager != null) {
            viewPager.removeOnAdapterChangeListener(this);
            viewPager.removeOnPageChangeListener(this);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    //---------------------------------------------------------------------
    // PROTECTED METHODS
    //
    protected LinearLayout.LayoutParams createChildLayoutParams() {
        // Zero width with weight 1 gives every bookmark an equal share: 3 bookmarks in 300px get
        // 100px each.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    /** Create a View to handle a specific Item's bookmark. */
    protected View createChildView() {
        // By default, a Button (default color/style) is used to show text titles.
        return new Button(getContext());
    }

    /**
     * Update a bookmark's View.
     *
     * This method takes an Item from a ViewCachePagerAdapter at a
     * specific position, and updates the child View to represent that
     * Item.
     */
    protected void updateChild(ViewCachePagerAdapter adapter, View child, int position, boolean active) {
        // Text views show the page title; the active bookmark is disabled.
        if (child instanceof TextView) {
            ((TextView) child).setText(adapter.getPageTitle(position));
        }
        // A disabled view receives no clicks, so tapping the current bookmark does nothing.
        child.setEnabled(!active);
    }

    //---------------------------------------------------------------------
    // LOWER MISCELLANEOUS INTERNAL METHODS
    //
    protected void refreshChildren() {
        if (adapter == null) {
            throw new IllegalStateException(
                    "PagerBookmarkView got to onDataChanged() without its ViewPagerAdapter set");
        }

        // First, figure out the bookmark count.
        int r = getChildCount();
        int w = adapter.getCount();

        // Second, pad out the header count
        if (r > w) {
            // Remove from the end so surviving children keep their page indices. Example: 5
            // children and 3 pages removes indices 4, then 3.
            for (int i = 0, s = r - w; i < s; i++) {
                int removalIndex = getChildCount() - 1;
                removeViewAt(removalIndex);
                // Drop the stale id so a later child at this index is rebound.
                boundItems.remove(removalIndex);
            }
        } else if (r < w) {
            for (int i = 0, s = w - r; i < s; i++) {
                View view = createChildView();
                LinearLayout.LayoutParams params = createChildLayoutParams();
                // New children have no boundItems entry, so the loop below binds them.
                addView(view, params);
            }
        }

        // Third, refresh all the text values
        r = getChildCount();
        // With zero pages the loop does nothing and the strip stays visible. A later count change
        // restores visibility.
        if (r == 1) {
            // Don't display a bookmark if there's only one Item.
            setVisibility(View.GONE);
        } else {
            for (int i = 0; i < r; i++) {
                View child = getChildAt(i);
                Object itemId = adapter.getItemKey(i);
                Object boundItem = boundItems.get(i);
                // Only rebind a child whose item has changed.
                if (boundItem == null || !boundItem.equals(itemId)) {
                    updateChild(adapter, child, i, currentPosition == i);
                    boundItems.put(i, itemId);
                }
                child.setOnClickListener(clickListener);
            }
            setVisibility(View.VISIBLE);
        }
    }
}

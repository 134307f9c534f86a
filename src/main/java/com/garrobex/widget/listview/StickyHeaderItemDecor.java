package com.garrobex.widget.listview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import junit.framework.Assert;

/**
 * Paints a detached copy of the current section's header at the top of the list. It also hides the
 * real header row while it is being scrolled off, and the copy stands in for it. Here "header"
 * means an item the adapter reports through isFooterItem and findPreviousFooter.
 */
class StickyHeaderItemDecor extends RecyclerView.ItemDecoration {

    /**
     * Detached holder owned by this decoration. It is never a child of the list and goes back to
     * the recycled pool when a different header replaces it.
     */
    private BBListView.BBViewHolder stickyHeader = null;
    /**
     * The attached header row currently set INVISIBLE. It stays non-recyclable while hidden, so
     * the list cannot rebind that view while it is still INVISIBLE.
     */
    private BBListView.BBViewHolder pushedHeader = null;
    private Paint dividerPaint = new Paint();
    private float maxHeaderHeight;
    /**
     * Meaningful only while pushedHeader is non-null. hideHeader stores it only when the view was
     * VISIBLE.
     */
    private int savedVisibility;
    private boolean dividersEnabled;

    /**
     * Constructs a StickyHeaderItemDecor.
     *
     * @param resources        the view resources.
     * @param dividersEnabled  should dividers be drawn.
     */
    public StickyHeaderItemDecor(Resources resources, boolean dividersEnabled) {
        super();

        this.maxHeaderHeight = resources.getDimensionPixelSize(
                R.dimen.sticky_header_max_height);
        // Twice the standard divider stroke, matching the thick divider width in DividerItemDecor.
        dividerPaint.setStrokeWidth(2 * resources.getDimensionPixelSize(
                R.dimen.divider_stroke_width));
        dividerPaint.setColor(resources.getColor(R.color.thick_divider_color));
        this.dividersEnabled = dividersEnabled;
    }

    /**
     * Bind the specified header and set/reset the layout on the view, as needed.
     *
     * @param parent       the parent recycler view
     * @param holder       the holder for the header item
     * @param headerHeight the desired sticky header height to measure against
     * @return the view holder or null if no sticky header can be determined
     */
    private BBListView.BBViewHolder bindHeader(RecyclerView parent, BBListView.BBViewHolder holder,
                                    int headerHeight) {
        BBListView.BBViewHolder header = null;
        BBListView.BBListAdapter adapter = (BBListView.BBListAdapter) parent.getAdapter();

        int position = adapter.findPreviousFooter(holder.getPosition());
        Assert.assertTrue(position >= 0);

        // A negative position means no header precedes the item, so there is nothing to pin.
        if (position < 0) {
            Log.e("StickyHeaderItemDecor", "No header position for item " +
                    holder);
            return null;
        }

        // The sticky copy is matched by item id, so the adapter needs ids. NO_ID means the header
        // cannot be matched.
        long id = parent.getAdapter().getItemId(position);
        Assert.assertTrue(id != RecyclerView.NO_ID);
        if (id == RecyclerView.NO_ID) {
            Log.e("StickyHeaderItemDecor", "No header ID for item " +
                    holder);
            return null;
        }

        // See if we've already bound this header. If so, return it.
        if (stickyHeader != null && stickyHeader.getItemId() == id) {
            if (headerHeight != stickyHeader.itemView.getHeight()) {
                layoutHeaderView(parent, stickyHeader.itemView, headerHeight);
            }
            return stickyHeader;
        }

        // We're replacing a different existing sticky header. Recycle it.
        if (stickyHeader != null) {
            // The old copy goes back to the pool before the lookup below, so that lookup may hand
            // back the same holder for the same view type.
            parent.getRecycledViewPool().putRecycledView(stickyHeader);
            stickyHeader = null;
        }

        // Attempt to get the holder from our recycled views pool.
        header = (BBListView.BBViewHolder) parent.getRecycledViewPool().getRecycledView(
                adapter.getItemViewType(position));

        if (header == null) {
            // We couldn't find one, so create a new holder instead.
            header = (BBListView.BBViewHolder) parent.getAdapter().createViewHolder(
                    parent, adapter.getItemViewType(position));
        }

        parent.getAdapter().bindViewHolder(header, position);

        // Now do the relevant measurements of the view and sets the location.
        layoutHeaderView(parent, header.itemView, headerHeight);

        // And remember this.
        stickyHeader = header;
        return stickyHeader;
    }

    /**
     * Convenience method to measure and lay out head views.  This is needed
     * because the views we create in this class are not attached to the
     * parent, so we have to execute measure and layout manually.
     *
     * @param parent        the parent recycler view
     * @param headerView    the header view to be measured and laid out
     * @param headerHeight  the maximum height of the header if not negative;
     *                      otherwise the height is unconstrained
     */
    private void layoutHeaderView(RecyclerView parent, View headerView,
                                  int headerHeight) {

        // The layout below assumes a vertical LinearLayoutManager; any other manager fails this
        // cast or assertion.
        Assert.assertTrue(
                ((LinearLayoutManager) parent.getLayoutManager()).getOrientation()
                        == LinearLayoutManager.VERTICAL);

        /**
         * The header is handled in three steps:
         *
         * 1) Measure the view.
         *    a) The width spec is exactly the parent width; the child spec
         *       removes the left and right padding.
         *    b) The height spec is at most headerHeight plus the vertical
         *       padding, or unspecified if headerHeight is negative.
         *    c) These parent specs and the view's layout parameters give the
         *       child specs passed to view.measure().
         *
         * 2) Update the view's layout dimensions with view.layout().
         *
         * 3) The caller draws the view to the Canvas with view.draw(canvas).
         */

        int heightPadding = parent.getPaddingTop() + parent.getPaddingBottom();
        int widthPadding = parent.getPaddingLeft() + parent.getPaddingRight();

        // The measure spec we use to hold the desired height/width of the view.
        int heightSpec;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(),
                View.MeasureSpec.EXACTLY);

        // If we have a header height, we wish to use that value as a limit,
        // otherwise the height is unspecified.
        if (headerHeight >= 0) {
            // Sets the measure spec so that the view knows it should be at
            // most the set header height.
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    headerHeight + heightPadding, View.MeasureSpec.AT_MOST);
        } else {
            // With UNSPECIFIED the size is ignored and the view takes whatever height it needs.
            heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(),
                    View.MeasureSpec.UNSPECIFIED);
        }

        // Now we get the measurement spec the parent wants us to be using
        // given the view's layout params.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                widthPadding, headerView.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                heightPadding, headerView.getLayoutParams().height);

        // For example, headerHeight 120 with 16 px of vertical padding gives AT_MOST 136. A layout
        // height of exactly 200 yields EXACTLY 200, which is replaced by AT_MOST 136; a smaller
        // child spec is kept.
        int childRelativeHeightSpec;
        if (headerHeight >= 0) {
            // Never measure taller than the limit; a smaller child spec is
            // used as is.
            if (View.MeasureSpec.getSize(childHeightSpec) >
                    View.MeasureSpec.getSize(heightSpec)) {
                childRelativeHeightSpec = heightSpec;
            } else {
                childRelativeHeightSpec = childHeightSpec;
            }
        } else {
            childRelativeHeightSpec = childHeightSpec;
        }

        // Measures the view.
        headerView.measure(childWidthSpec, childRelativeHeightSpec);

        // Lays the header view out in the specified positon.
        headerView.layout(parent.getPaddingLeft(), 0,
                parent.getPaddingLeft() + headerView.getMeasuredWidth(),
                headerView.getMeasuredHeight());
    }

    /**
     * Finds the holders of the first visible item and of the item after it.
     *
     * @param parent the parent recycler view
     * @return the header pair; either holder may be null
     */
    private HeaderPair findHeaderPair(RecyclerView parent) {

        BBListView.BBViewHolder header = null;
        BBListView.BBViewHolder nextHeader = null;

        int position =
                ((LinearLayoutManager) parent.getLayoutManager())
                        .findFirstVisibleItemPosition();

        View headerView = null;
        View nextView = null;

        // Search through the currently on-screen views to find the potential
        // header views.
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);

            // Children are matched by adapter position. The loop stops once the item after the
            // first is found, and either view stays null when it is not attached.
            if (parent.getChildAdapterPosition(child) == position) {
                headerView = child;
            } else if (parent.getChildAdapterPosition(child) == position + 1) {
                nextView = child;
                break;
            }
        }

        // Collect the viewholders safely.
        if (headerView != null) {
            header = (BBListView.BBViewHolder) parent.getChildViewHolder(headerView);
        }

        if (nextView != null) {
            nextHeader = (BBListView.BBViewHolder) parent.getChildViewHolder(nextView);
        }

        return new HeaderPair(header, nextHeader);
    }

    /**
     * Called after the items are drawn.  This is how we simulate hiding a
     * header that is about to be pushed off the screen.
     *
     * @param parent the recycler view to draw in.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        boolean restored = false;

        HeaderPair pair = findHeaderPair(parent);
        BBListView.BBViewHolder header = pair.header;
        BBListView.BBViewHolder nextHeader = pair.nextHeader;

        if (header == null) {
            return;
        }

        // A previously hidden header is restored unless it is hidden again
        // below.
        if (pushedHeader != null) {
            // Any previously hidden header becomes visible again this frame unless the check below
            // hides that same header.
            restored = true;
        }

        // If this view is a header partly scrolled off the top and the next
        // view on the screen is not a header, the sticky header is drawn in
        // its place, so hide this view by setting it to INVISIBLE.
        if (isHeader(parent, header) && nextHeader != null &&
                !isHeader(parent, nextHeader)) {
            // A negative Y means the row's top edge is above the list's top.
            if (header.itemView.getY() < 0) {
                // Hiding is skipped when this header is already the hidden one, so its saved
                // visibility is not overwritten.
                if (pushedHeader != header) {
                    // First, get rid of a different view that we may have
                    // hidden.
                    restoreHeader();

                    // Now hide the header being pushed off.
                    hideHeader(header);
                }

                // No need to restore this view if we aren't going to hide it.
                restored = false;
            }
        }

        // Return the header to the drawable state.
        if (restored) {
            restoreHeader();
        }
    }

    /**
     * Called before the items are drawn.
     *
     * @param parent the recycler view to draw in.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        float y = 0;
        BBListView.BBViewHolder header = null;
        BBListView.BBViewHolder nextHeader = null;
        BBListView.BBViewHolder sticky = null;

        HeaderPair pair = findHeaderPair(parent);
        header = pair.header;
        nextHeader = pair.nextHeader;

        if (header == null) {
            return;
        }

        if (isHeader(parent, header)) {
            // The top item is a header partly scrolled off and the next item
            // is not a header: draw the next item's sticky header, at least
            // as tall as what remains visible of the top item.
            if (nextHeader != null && !isHeader(parent, nextHeader) &&
                    header.itemView.getY() < 0) {
                // The height is at least what remains visible of the top row, truncated to int. A
                // 100 px row at Y -30 leaves 70, and with maxHeaderHeight 56 the copy is measured
                // against 70.
                sticky = bindHeader(parent, nextHeader,
                        (int) Math.max(maxHeaderHeight,
                        header.itemView.getHeight() -
                                (0 - header.itemView.getY())));
            }
        } else {
            // The top on-screen item is not a header.  Draw its sticky header
            // if it has one.
            if (header.getPosition() == RecyclerView.NO_POSITION) {
                // This is "never" supposed to happen.
                return;
            }

            int hi = ((BBListView.BBListAdapter)
                    parent.getAdapter()).findPreviousFooter(header.getPosition());
            if (hi >= 0) {
                // The holder passed is the non-header top item; bindHeader looks up the header
                // that precedes it.
                sticky = bindHeader(parent, header, (int) maxHeaderHeight);
                // y is the next header's top minus the sticky height, capped at 0. A next header
                // at Y 40 with a 56 px copy gives -16, drawing the copy 16 px above the top. Once
                // the next header sits lower than the copy's height, y stays 0.
                if (nextHeader != null && isHeader(parent, nextHeader) &&
                        sticky != null) {
                    // Push the sticky header upward so that it looks like it
                    // is being pushed off by the next header.
                    y = Math.min(nextHeader.itemView.getY() -
                            sticky.itemView.getHeight(), 0);
                }
            }
        }

        // onDraw runs before the children are drawn, so the copy appears only where no visible
        // child covers it. This is why onDrawOver hides the real header row being pushed off.
        if (sticky != null) {
            // If 'y' is non-zero, translate the canvas to draw the sticky
            // header at the pushed location, and undo the translation after.
            if (y != 0) {
                // save and restore bracket the translation so it does not carry into later drawing
                // on this canvas.
                c.save();
                c.translate(0, y);
                sticky.itemView.draw(c);
                drawDivider(c, sticky.itemView);
                c.restore();
            } else {
                sticky.itemView.draw(c);
                drawDivider(c, sticky.itemView);
            }
        }
    }

    /**
     * Draws dividers for a sticky header, if enabled.
     *
     * @param c    The canvas to draw to.
     * @param view The header item.
     */
    private void drawDivider(Canvas c, View view) {
        int left;
        int right;
        float y;

        if (!dividersEnabled) {
            return;
        }

        left = (int) view.getX();
        right = (int) view.getX() + view.getWidth();

        y = (int) view.getY() + view.getHeight();
        c.drawLine(left, y, right, y, dividerPaint);
    }

    /**
     * Hides (marks invisible) the specified header when it becomes pushed off
     * the screen.
     *
     * @param holder the holder for the header
     */
    private void hideHeader(BBListView.BBViewHolder holder) {
        int visibility = holder.itemView.getVisibility();

        // There isn't any reason to hide a not-visible view.
        if (visibility != View.VISIBLE) {
            return;
        }

        pushedHeader = holder;
        savedVisibility = visibility;
        pushedHeader.setIsRecyclable(false);

        holder.itemView.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the visibility state of the previously pushed off header.
     */
    private void restoreHeader() {
        if (pushedHeader != null) {
            // Visibility is restored only if it is still INVISIBLE; a change made elsewhere since
            // hiding is kept.
            if (pushedHeader.itemView.getVisibility() ==
                    View.INVISIBLE) {
                pushedHeader.itemView.setVisibility(savedVisibility);
            }

            // Recycling is allowed again only once the row is no longer hidden by this decoration.
            pushedHeader.setIsRecyclable(true);
            pushedHeader = null;
        }
    }

    /**
     * Utility method, returns true if the holder is a header available for
     * display in the sticky header bar.
     *
     * @param parent the RecyclerView.
     * @param holder the ViewHolder to check
     * @return true if the holder holds a header/footer view
     */
    private boolean isHeader(RecyclerView parent, BBListView.BBViewHolder holder) {
        BBListView.BBListAdapter adapter = (BBListView.BBListAdapter) parent.getAdapter();

        // isFooterItem decides what counts as a sticky header here, while DividerItemDecor uses
        // isHeaderItem for thick dividers.
        return adapter.isFooterItem(holder.getItemViewType());
    }

    /**
     * Get the current sticky header view, if present.
     *
     * @return the header view if present; otherwise null.
     */
    public View getStickyHeaderView() {
        // Returns the detached copy, not a child of the list; it may belong to a section no longer
        // on screen.
        if (stickyHeader != null) {
            return stickyHeader.itemView;
        }

        return null;
    }

    /**
     * Returns a boolean indicating if the ListView should render dividers.
     *
     * @return true if the ListView should render dividers.
     */
    public boolean getDividersEnabled() {
        return dividersEnabled;
    }

    /**
     * Private class used to return a header pair from findHeaderPair().
     */
    private class HeaderPair {
        public BBListView.BBViewHolder header;
        public BBListView.BBViewHolder nextHeader;

        HeaderPair(BBListView.BBViewHolder header, BBListView.BBViewHolder nextHeader) {
            this.header = header;
            this.nextHeader = nextHeader;
        }
    }
}

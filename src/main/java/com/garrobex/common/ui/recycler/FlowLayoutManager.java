package com.garrobex.common.ui.recycler;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.LinkedList;

/**
 * <pre>
 * FlowLayoutManager - lays out items top to bottom in rows.
 *
 * An item whose width is MATCH_PARENT takes a whole row. Other items are
 * measured to half the available width and paired two to a row; an item
 * that cannot be paired is widened to take the whole row.
 *
 * Each Row object knows the adapter positions it represents on both the left and right.
 *
 * The AnchorInfo tracks the laid out rows, the direction of filling and the
 * next position and offset to lay out, so scrolling only adds or recycles
 * the rows entering or leaving the viewport.
 * </pre>
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private RecyclerView recyclerView;
    private SavedState pendingState;
    /**
     * One instance is shared by full layouts and scrolling; it holds the rows currently placed on
     * screen.
     */
    private final AnchorInfo anchorInfo;
    private int childWidthSpec; // cached full width spec for a full width view
    private int halfWidthSpec; // half a full width spec for a half width view
    private int halfWidth; // cached half width

    /**
     * Creates a flow layout manager.
     */
    public FlowLayoutManager() {
        anchorInfo = new AnchorInfo();
    }

    @Override
    public void onItemsChanged(RecyclerView view) {
    }

    /**
     * Keeps the RecyclerView so the id lookups below can reach the adapter. Until then they return
     * NO_POSITION or NO_ID.
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        // Drop the reference to the RecyclerView this manager was attached to.
        recyclerView = null;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    /**
     * Items with these default params are WRAP_CONTENT wide, so they are eligible for pairing in
     * tryAddPair.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        );
    }

    /**
     * Returns the position of the item with the given ID. If there is no
     * matching item, -1 is returned.
     *
     * @param itemId The item to find
     *
     * @return The zero-based position of the item
     */
    public int findPositionForItemId(long itemId) {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter.hasStableIds()) {
                int count = adapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    if (adapter.getItemId(i) == itemId) {
                        return i;
                    }
                }
            }
        }

        return RecyclerView.NO_POSITION;
    }

    /**
     * Returns the item ID for the given view. If there is no parent
     * RecyclerView, RecyclerView.NO_ID is returned.
     *
     * @param view The view whose ID is sought
     *
     * @return View Item ID
     */
    public long getItemIdForView(View view) {
        if (recyclerView != null) {
            return recyclerView.getChildItemId(view);
        }

        return RecyclerView.NO_ID;
    }

    /**
     * Utility routine to locate a child view of a particular position.
     *
     * @param position The child position wanted
     *
     * @return The View found or null
     */
    @Override
    public View findViewByPosition(int position) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return null;
        }

        //
        // The child index is taken as the offset from the position of the
        // first child.
        //
        int firstChildPosition = getPosition(getChildAt(0));
        int desiredIndex = position - firstChildPosition;
        if ((desiredIndex >= 0) && (desiredIndex < childCount)) {
            return getChildAt(desiredIndex);
        }

        return null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The width specs must be refreshed before any child is measured, because the width may
        // have changed since the last pass.
        updateMeasureSpecs();

        // Nothing to lay out when there are no items
        if (this.getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }

        detachAndScrapAttachedViews(recycler);

        // Retain the current view and view position.
        int firstVisiblePosition = anchorInfo.getFirstRowLeft();
        long itemId = getItemIdForView(anchorInfo.getFirstView());
        int offset = anchorInfo.getTopOffset();

        // When the first row starts at position 0 with no offset, the item-id lookup is skipped
        // and the layout restarts at the top.
        boolean nearTopEdge = firstVisiblePosition == 0 && offset == 0;

        // Leave the previous anchor info - do this after looking at the first view.
        anchorInfo.reset();

        // First priority is any pending state restore.
        if (pendingState != null && pendingState.anchorPosition != RecyclerView.NO_POSITION) {

            // Restore with the saved state.
            anchorInfo.position = pendingState.anchorPosition;
            anchorInfo.offset = pendingState.anchorOffset;

        } else {

            // If the data may have changed, try to return to the same list
            // item we were displaying previously.
            if (!nearTopEdge && itemId != RecyclerView.NO_ID) {
                int newPosition = findPositionForItemId(itemId);
                // NO_POSITION is -1, so any found index passes. If the item is gone, the layout
                // falls back to the top.
                if (newPosition > RecyclerView.NO_POSITION) {
                    // Pairing always starts from the anchor. The anchor is a row's left item, so
                    // rows keep their pairs when positions are unchanged.
                    anchorInfo.position = newPosition;
                    anchorInfo.offset = offset;
                } else {
                    anchorInfo.position = 0;
                    anchorInfo.offset = 0;
                }
            } else {
                // A first row beyond the current item count falls back to the top.
                boolean inRange = firstVisiblePosition < getItemCount();
                anchorInfo.position = inRange ? firstVisiblePosition : 0;
                anchorInfo.offset = inRange ? offset : 0;
            }
        }

        // A pending restore is applied to one layout pass only.
        pendingState = null;
        fill(recycler, anchorInfo);
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        // The extent never exceeds the visible height inside the padding.
        int extent = getViewBottomWithMargin(getLastChild()) - getViewTopWithMargin(getFirstChild());
        return Math.min(getAvailableHeight(), extent);
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        final View currentStart = getFirstChild();
        final View currentEnd = getLastChild();
        if (getChildCount() == 0 || state.getItemCount() == 0 || currentStart == null || currentEnd == null) {
            return 0;
        }

        final int laidOutArea = Math.abs(
            getViewBottomWithMargin(currentEnd) - getViewTopWithMargin(currentStart)
        );
        final int laidOutRange = Math.abs(
            getPosition(currentStart) - getPosition(currentEnd)
        ) + 1;

        return Math.round(
            Math.max(0, Math.min(getPosition(currentStart), getPosition(currentEnd))) * ((float)laidOutArea / laidOutRange)
            + (getPaddingTop() - getViewTopWithMargin(currentStart))
        );
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        final View currentStart = getFirstChild();
        final View currentEnd = getLastChild();

        if (getChildCount() == 0 || state.getItemCount() == 0 || currentStart == null || currentEnd == null) {
            return 0;
        }

        final int laidOutArea = getViewBottomWithMargin(currentEnd) - getViewTopWithMargin(currentStart);
        final int laidOutRange = Math.abs(
            getPosition(currentStart) - getPosition(currentEnd)
        ) + 1;

        return (int)((float) laidOutArea / laidOutRange * state.getItemCount());
    }

    private View getFirstChild() {
        return getChildAt(0);
    }

    private View getLastChild() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Completely scrap the existing layout
        removeAllViews();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // A restore not yet applied by a layout pass is returned again, so a save before that pass
        // keeps it.
        if (pendingState != null) {
            return new SavedState(pendingState);
        }

        SavedState state = new SavedState();
        if (getChildCount() > 0) {
            state.anchorPosition = anchorInfo.getFirstRowLeft();
            state.anchorOffset = anchorInfo.getTopOffset();
        } else {
            // With nothing laid out, the next layout pass skips the restore branch.
            state.invalidateAnchor();
        }

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Other Parcelable types are ignored. A valid state takes effect at the next layout pass.
        if (state instanceof SavedState) {
            pendingState = (SavedState) state;
            requestLayout();
        }
    }

    /**
     * Half width assumes the item will be paired. An item that ends up alone is measured again at
     * full width.
     */
    private void measureChildForLayout(View child, RecyclerView.LayoutParams layoutParams) {
        // MATCH_PARENT items are measured to the full available width,
        // all others to half of it.
        int heightSpec = getChildMeasureSpec(getHeight(),
            getPaddingTop() + getPaddingBottom()
                + layoutParams.topMargin + layoutParams.bottomMargin,
            layoutParams.height, canScrollVertically());

        if (layoutParams.width == RecyclerView.LayoutParams.MATCH_PARENT) {
            measureChildWithSpecs(child, childWidthSpec, heightSpec);
        } else {
            // assume the two half-children will be used and size them accordingly
            measureChildWithSpecs(child, halfWidthSpec, heightSpec);
        }
    }

    private void measureChildFullWidth(View child, RecyclerView.LayoutParams layoutParams) {
        int width = layoutParams.width;
        layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
        measureChildForLayout(child, layoutParams);
        layoutParams.width = width;
    }

    private void measureChildWithSpecs(View child, int widthSpec, int heightSpec) {
        // Decoration insets; left empty, so only the margins are subtracted.
        Rect decorInsets = new Rect();

        // Shrink the width spec by the child's margins; the height spec already allows for them.
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        widthSpec = getChildMeasureSpec(
            widthSpec,
            lp.leftMargin + decorInsets.left,
            lp.rightMargin + decorInsets.right
        );
        heightSpec = getChildMeasureSpec(
            heightSpec,
            decorInsets.top,
            decorInsets.bottom
        );
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Reduces the size of an AT_MOST or EXACTLY spec by the given insets;
     * other specs are returned unchanged.
     */
    private int getChildMeasureSpec(int spec, int startInset, int endInset) {
        if (startInset == 0 && endInset == 0) {
            return spec;
        }

        final int specMode = View.MeasureSpec.getMode(spec);
        if (specMode != View.MeasureSpec.AT_MOST && specMode != View.MeasureSpec.EXACTLY) {
            return spec;
        }

        return View.MeasureSpec.makeMeasureSpec(
            View.MeasureSpec.getSize(spec) - startInset - endInset, specMode);
    }

    /**
     * Fields are written and read in the same order: position, then offset.
     */
    private static class SavedState implements Parcelable {

        private int anchorPosition; // Anchor position
        private int anchorOffset; // Anchor offset

        public SavedState() {
        }

        public SavedState(Parcel in) {
            anchorPosition = in.readInt();
            anchorOffset = in.readInt();
        }

        public SavedState(SavedState other) {
            anchorPosition = other.anchorPosition;
            anchorOffset = other.anchorOffset;
        }

        private void invalidateAnchor() {
            anchorPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(anchorPosition);
            out.writeInt(anchorOffset);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
            = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * left and right hold adapter positions, and NO_POSITION marks an empty slot. A full-width row
     * holds the same position and view in both slots.
     */
    private class Row {

        public View firstView;
        public View secondView;

        public int left = RecyclerView.NO_POSITION;
        public int right = RecyclerView.NO_POSITION;

        public Row() {
        }

        public boolean isEmpty() {
            return left == RecyclerView.NO_POSITION
                && right == RecyclerView.NO_POSITION;
        }

        /**
         * Going forward fills left, then right. Going backward fills right, then left, so left
         * stays the lower position either way. A third add is ignored.
         */
        public void addView(int position, View view, int direction) {
            if (direction == 1) {
                if (left == RecyclerView.NO_POSITION) {
                    left = position;
                    firstView = view;
                } else if (right == RecyclerView.NO_POSITION) {
                    right = position;
                    secondView = view;
                }

            } else {
                if (right == RecyclerView.NO_POSITION) {
                    right = position;
                    secondView = view;
                } else if (left == RecyclerView.NO_POSITION) {
                    left = position;
                    firstView = view;
                }
            }
        }

        public void setSingle(int position, View view) {
            left = position;
            right = position;
            firstView = view;
            secondView = view;
        }

        public boolean isSingle() {
            return (left == right) && !isEmpty();
        }

        public int getEndPosition() {
            return (right != RecyclerView.NO_POSITION) ? right : left;
        }

        /**
         * True only when the slots hold two different positions.
         */
        public boolean hasPair() {
            return !isSingle() && right != RecyclerView.NO_POSITION;
        }

        public int getStartPosition() {
            return (left != RecyclerView.NO_POSITION) ? left : right;
        }

        /**
         * Naively normalize the left and right properties so that an item
         * only in the 'right' slot is moved to the 'left' slot.
         */
        public void normalize() {
            if (left == RecyclerView.NO_POSITION) {
                left = right;
                firstView = secondView;

                right = RecyclerView.NO_POSITION;
                secondView = null;
            }
        }
    }

    private class AnchorInfo {

        /**
         * The y edge for the next row: its top when filling forward, its bottom when filling
         * backward.
         */
        public int offset;
        private int position;

        // 1 is forward, -1 is backward, 0 is undefined (before setting forward or backward)
        private int direction = 0;

        // Edge boolean flags.
        public boolean atTop;
        public boolean atBottom;

        public LinkedList<Row> rows;

        public AnchorInfo() {
            rows = new LinkedList<Row>();
        }

        /**
         * This must run after children have moved, because it reads their new edges. rows must not
         * be empty, or getFirst or getLast throws.
         */
        public void updateForScroll(int dy) {
            // Update the edge states.
            updateEdgeFlags();

            // 1 is moving forward (rows are added after the last row),
            // -1 is moving towards the top (rows are added before the first row)
            if (dy > 0) {
                direction = 1;
                offset = getViewBottom(getChildAt(getChildCount() - 1));

                // Get last row...
                position = rows.getLast().getEndPosition() + 1;

            } else {
                direction = -1;
                offset = getViewTop(getChildAt(0));

                // Get first row...
                position = rows.getFirst().getStartPosition() - 1;
            }
        }

        public void updateEdgeFlags() {
            atTop = (getFirstRowLeft() == 0);
            atBottom = (getLastLaidOutPosition() >= (getItemCount() - 1));
        }

        public int getLastRowPosition() {
            return rows.isEmpty() ? RecyclerView.NO_POSITION : rows.getLast().getEndPosition();
        }

        /**
         * Forward filling stops at the bottom padding. Backward filling stops at y 0.
         */
        public boolean isWithinBounds(int offset) {

            int height = getHeight();
            int padding = getPaddingBottom();

            // Fill the view from top to bottom (and from left to right on the row)
            if (direction == 1) {

                // Our list enters from the top, so we have a limit on the bottom.
                return offset < height - padding;

            } else {

                // offset is y coordinate for above view.  If top of child is
                // above the top edge of rv, stop looking.
                return offset > 0;
            }
        }

        public int getTopOffset() {

            if (!rows.isEmpty()) {
                View view = rows.getFirst().firstView;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return view.getTop() - params.topMargin;
            }

            return 0;
        }

        /**
         * Returns 0 when there are no rows, so an empty layout reads as being at the top.
         */
        public int getFirstRowLeft() {
            return rows.isEmpty() ? 0 : rows.getFirst().left;
        }

        public View getFirstView() {
            return rows.isEmpty() ? null : rows.getFirst().firstView;
        }

        public void reset() {
            rows.clear();
            offset = 0;
            direction = 1; // gonna jump in from top.
            position = 0; // start back at the first position.
        }

        public boolean hasMoreRows() {

            // Start laying out each item until the end.
            if (direction == 1) {

                // still some views to be added.
                return position <= getItemCount() - 1;

            } else {

                // have added all of the views by counting from 0 to min.
                return position >= 0;
            }
        }

        /**
         * The view is attached before it is measured. position advances once per row, plus once
         * more when a twin pairs. Forward from 4: 4 left, 5 right, next 6. Backward from 5: 5
         * right, 4 left, next 3.
         */
        public Row createRow(RecyclerView.Recycler recycler) {

            Row row = new Row();

            View view = recycler.getViewForPosition(position);
            addViewToLayout(view);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

            measureChildForLayout(view, layoutParams);

            if (layoutParams.width == RecyclerView.LayoutParams.MATCH_PARENT) {

                row.setSingle(position, view);

            } else {

                row.addView(position, view, direction);
                // A neighbour exists in the fill direction; the last item going forward and item 0
                // going backward stay alone. Going backward the item pairs only where filling
                // forward paired it, so the rows don't regroup when scrolling back.
                boolean hasMore = direction == 1 ? (position < getItemCount() - 1) : pairsWithPrevious(recycler);

                if (hasMore) {

                    if (tryAddPair(row, recycler)) {
                        // good to go
                    } else {
                        // make it a single if we can't fit two.
                        measureChildFullWidth(view, layoutParams);
                    }
                } else {
                    // go ahead and let it take the entire row
                    measureChildFullWidth(view, layoutParams);
                }
            }

            position += direction;

            // Rows are appended or pushed to the front so the list stays in top-to-bottom order.
            if (direction == 1) {
                rows.add(row);
            } else {
                rows.push(row);
            }

            return row;
        }

        /**
         * Filling forward pairs half-width items from the start of their run, so an item is the
         * second of a pair when an odd number of half-width items stand right before it.
         */
        private boolean pairsWithPrevious(RecyclerView.Recycler recycler) {
            int halfWidthBefore = 0;
            for (int before = position - 1; before >= 0; before--) {
                View view = recycler.getViewForPosition(before);
                boolean halfWidth = view.getLayoutParams().width == RecyclerView.LayoutParams.WRAP_CONTENT;
                recycler.recycleView(view);
                if (!halfWidth) {
                    break;
                }
                halfWidthBefore++;
            }
            return halfWidthBefore % 2 == 1;
        }

        private void addViewToLayout(View view) {
            if (direction == 1) {
                addView(view);
            } else {
                addView(view, 0);
            }
        }

        /**
         * The twin is attached before its width is checked. Only a WRAP_CONTENT twin pairs.
         * position moves only on success, so an unpaired twin starts the next row.
         */
        private boolean tryAddPair(Row row, RecyclerView.Recycler recycler) {

            View twinView = recycler.getViewForPosition(position + direction);
            boolean widthMatched = false;
            if (direction == 1) {
                addView(twinView);
            } else {
                addView(twinView, 0);
            }

            RecyclerView.LayoutParams twinLayoutParams = (RecyclerView.LayoutParams) twinView.getLayoutParams();

            if (twinLayoutParams.width == RecyclerView.LayoutParams.WRAP_CONTENT) {
                measureChildForLayout(twinView, twinLayoutParams);
                widthMatched = true;
                position += direction;
                row.addView(position, twinView, direction);

            } else {

                // back it out: remove and recycle the view that cannot pair.
                removeAndRecycleView(twinView, recycler);
            }

            return widthMatched;
        }
    }

    /**
     * At most one row is released per call, then rows are added until the edge is reached or items
     * run out.
     */
    private void fill(RecyclerView.Recycler recycler, AnchorInfo anchorInfo) {
        recycleByDirection(recycler, anchorInfo);
        while (anchorInfo.isWithinBounds(anchorInfo.offset) && this.anchorInfo.hasMoreRows()) {

            Row row = anchorInfo.createRow(recycler);
            row.normalize(); // make sure row is left to right

            layoutRow(row, anchorInfo);
        }

        anchorInfo.updateEdgeFlags();
    }

    private void recycleByDirection(RecyclerView.Recycler recycler, AnchorInfo anchorInfo) {
        if (getChildCount() == 0) {
            return;
        }

        // Scrolling forward releases from the top; scrolling backward releases from the bottom.
        if (anchorInfo.direction == 1) {
            recycleFromStart(recycler, anchorInfo);
        } else {
            recycleFromEnd(recycler, anchorInfo);
        }
    }

    /**
     * Recycles the last row if it is no longer visible based on the layout's
     * height.
     */
    private void recycleFromEnd(RecyclerView.Recycler recycler, AnchorInfo anchorInfo) {
        // The last row in the layout
        View lastView = getChildAt(getChildCount() - 1);
        Row lastRow = anchorInfo.rows.getLast();

        if (getDecoratedTop(lastView) <= getHeight()) {
            return; //Last child still visible
        }

        if (lastRow.firstView != null) {
            removeView(lastRow.firstView); //flag for recycle
            recycler.recycleView(lastRow.firstView);
        }

        // A full-width row holds one view in both slots, so it is released only once.
        if (lastRow.secondView != null && lastRow.left != lastRow.right) {
            removeView(lastRow.secondView);
            recycler.recycleView(lastRow.secondView);
        }

        anchorInfo.rows.removeLast();
    }

    /**
     * Recycles the first row if it is no longer visible based on the layout's
     * top location.
     */
    private void recycleFromStart(RecyclerView.Recycler recycler, AnchorInfo anchorInfo) {
        // The first child in the layout
        View firstView = getFirstChild();
        Row firstRow = anchorInfo.rows.getFirst();

        if (getDecoratedBottom(firstView) >= 0) {
            return; //First child still visible
        }

        if (firstRow.firstView != null) {
            removeView(firstRow.firstView); //flag for recycle
            recycler.recycleView(firstRow.firstView);
        }

        if (firstRow.secondView != null && firstRow.left != firstRow.right) {
            removeView(firstRow.secondView);
            recycler.recycleView(firstRow.secondView);
        }

        anchorInfo.rows.removeFirst();
    }

    private void layoutRow(Row row, AnchorInfo anchorInfo) {

        View referenceView = (row.firstView != null) ? row.firstView : row.secondView;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) referenceView.getLayoutParams();

        // Both views in a row take the reference view's width and the taller one's height.
        int viewWidth = getDecoratedMeasuredWidth(referenceView) + layoutParams.leftMargin
            + layoutParams.rightMargin;
        int viewHeight = getDecoratedMeasuredHeight(referenceView) + layoutParams.topMargin
            + layoutParams.bottomMargin;
        if (row.hasPair()) {
            viewHeight = Math.max(viewHeight, getDecoratedMeasuredHeight(row.secondView)
                + layoutParams.topMargin + layoutParams.bottomMargin);
        }
        int left = getPaddingLeft();
        // Example: offset 300, height 120. Forward gives 300..420 and offset 420; backward gives
        // 180..300 and offset 180.
        int top = anchorInfo.offset + (anchorInfo.direction == 1 ? 0 : -viewHeight);
        int bottom = anchorInfo.offset + (anchorInfo.direction == 1 ? viewHeight : 0);

        layoutDecoratedWithMargins(row.firstView, left, top, left + viewWidth, bottom);
        if (row.hasPair()) {
            // The second view starts at half the full width, not half the width inside the
            // padding.
            layoutDecoratedWithMargins(row.secondView, getWidth() / 2, top,
                (getWidth() / 2) + viewWidth, bottom);
        }

        anchorInfo.offset += viewHeight * anchorInfo.direction;
    }

    @Override
    public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        // The bounds given include margins; the child is placed inside them.
        layoutDecorated(child, left + lp.leftMargin, top + lp.topMargin,
            right - lp.rightMargin, bottom - lp.bottomMargin);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || anchorInfo.rows.size() == 0 || dy == 0) {
            return 0;
        }

        final View firstView = this.getFirstChild();
        final View lastView = this.getLastChild();

        // Legend: negative delta implies top of screen hitting top of content
        //         positive delta implies bottom of screen hitting bottom of content
        //
        // | is top of content and top of screen
        // $ is bottom of content and bottom of screen
        // + is top of visible entry (can't scroll above it)
        // - is bottom of visible entry (can't scroll past it)
        //
        int delta = -dy;
        // At the bottom, travel is clamped to what remains below. With height 1000, last bottom
        // 1050, no padding and dy 80, max(-80, -50) moves the content 50px.
        if (dy > 0) {

            if (anchorInfo.atBottom) {
                delta = Math.max(-dy, getHeight() - getViewBottom(lastView) - getPaddingBottom());
                // special skip because one can't sift up the entire screen height
                if (getViewBottom(lastView) < getHeight() - getPaddingBottom()) {
                    delta = 0;
                }
            }

        } else {

            // content can't slide down further than 0
            if (anchorInfo.atTop) {
                int offset = getPaddingTop();
                // Example: first top at -30, no padding, dy -100 gives min(100, 30), so the
                // content moves down only 30px.
                delta = Math.min(-dy, offset - getViewTop(firstView));
            }
        }

        offsetChildrenVertical(delta);

        // This must follow the shift, since the next fill edge is read from the moved children.
        anchorInfo.updateForScroll(dy);
        fill(recycler, anchorInfo);

        // Rows added at the end may stop short of the bottom edge; give back the extra travel.
        if (dy > 0 && anchorInfo.atBottom) {
            int gap = getHeight() - getPaddingBottom() - getViewBottom(getLastChild());
            int correction = Math.min(gap, -delta);
            if (correction > 0) {
                offsetChildrenVertical(correction);
                delta += correction;
                anchorInfo.updateForScroll(-1);
                fill(recycler, anchorInfo);
            }
        }

        // The consumed distance is reported with the sign of dy.
        return -delta;
    }

    private int getLastLaidOutPosition() {
        return anchorInfo.getLastRowPosition();
    }

    private void updateMeasureSpecs() {
        // Integer halving drops a leftover pixel: 301 gives two halves of 150.
        halfWidth = getAvailableWidth() / 2;

        childWidthSpec = View.MeasureSpec.makeMeasureSpec(getAvailableWidth(),
            View.MeasureSpec.EXACTLY);
        halfWidthSpec = View.MeasureSpec.makeMeasureSpec(halfWidth,
            View.MeasureSpec.EXACTLY);
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getViewTop(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedTop(view) - params.topMargin;
    }

    private int getViewBottom(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedBottom(view) + params.bottomMargin;
    }

    private int getViewTopWithMargin(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedTop(view) - params.topMargin;
    }

    private int getViewBottomWithMargin(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedBottom(view) + params.bottomMargin;
    }
}

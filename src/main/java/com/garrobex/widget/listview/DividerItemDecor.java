package com.garrobex.widget.listview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line under each child whose holder is a divider. Header items get a full-width line at
 * double stroke. Other dividers get a thin line, inset on the start side when the next divider is
 * also thin.
 */
class DividerItemDecor extends RecyclerView.ItemDecoration {

    private float dividerStrokeWidth;
    /**
     * One Paint serves every divider. onDraw switches it to thick settings for a header and must
     * switch it back before the next line.
     */
    private Paint dividerPaint = new Paint();

    private int inset;
    private int thinDividerColor;
    private int thickDividerColor;

    /**
     * Constructs a DividerItemDecor.
     *
     * @param resources         resources of the view.
     * @param inset             the number of horizontal pixels to inset thin dividers.
     * @param thinDividerColor  color of a thin divider.
     * @param thickDividerColor color of a thick divider.
     */
    public DividerItemDecor(Resources resources, int inset,
                            int thinDividerColor, int thickDividerColor) {
        super();

        // The dimension is rounded to whole pixels, and that value is the thin stroke; thick lines
        // use twice it.
        dividerStrokeWidth = resources.getDimensionPixelSize(R.dimen.divider_stroke_width);
        dividerPaint.setStrokeWidth(dividerStrokeWidth);
        this.thinDividerColor = thinDividerColor;
        this.thickDividerColor = thickDividerColor;
        dividerPaint.setColor(this.thinDividerColor);
        this.inset = inset;
    }

    /**
     * Describes the location of an BBViewHolder within a RecyclerView.
     */
    private class ItemPosition {
        BBListView.BBViewHolder item;
        int position;

        public ItemPosition(BBListView.BBViewHolder item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    /**
     * Returns the number of pixels a divider should be inset.
     *
     * @return the number of pixels a divider should be inset.
     */
    public int getInset() {
        return inset;
    }

    /**
     * Returns the color of a thin divider
     *
     * @return the color of a thin divider.
     */
    public int getThinDividerColor() {
        return thinDividerColor;
    }

    /**
     * Returns the color of a thick divider.
     *
     * @return the color of a thick divider.
     */
    public int getThickDividerColor() {
        return thickDividerColor;
    }

    /**
     * Finds the next visible divider in a RecyclerView.
     *
     * @param parent        the RecyclerView to find the divider in.
     * @param startPosition the child index to start searching from; it is checked first.
     * @param found         receives the divider's holder and child index.
     * @return true if a divider was found.
     */
    private boolean findDivider(RecyclerView parent, int startPosition,
                                ItemPosition found) {
        BBListView.BBViewHolder holder;

        for (int i = startPosition; i < parent.getChildCount(); i++) {
            // Every child of the list must hold a BBListView.BBViewHolder, or this cast throws.
            holder = (BBListView.BBViewHolder) parent.getChildViewHolder(parent.getChildAt(i));

            if (holder.isDivider()) {
                found.item = holder;
                found.position = i;
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left;
        int right;
        float y;
        ItemPosition current = new ItemPosition(null, 0);
        ItemPosition next = new ItemPosition(null, 0);
        boolean current_is_thick;

        // Get the first divider, return if there are no dividers.
        if (!findDivider(parent, 0, current)) {
            return;
        }

        // Draws the division lines.
        while (true) {
            // Get the next divider, and determine if the current divider
            // is the last divider.
            boolean is_last_divider = !findDivider(parent,
                    current.position + 1, next);

            View view = current.item.itemView;
            left = (int) view.getX();
            right = (int) view.getX() + view.getWidth();

            /**
             * There are three cases to consider when drawing a divider.
             * - The current divider is a thick divider: full width, thick paint.
             * - Neither the current nor the next divider is thick: inset.
             * - Otherwise: full width with the thin paint.
             */
            current_is_thick = isThickDivider(parent, current.item);

            if (!current_is_thick && !is_last_divider &&
                    !isThickDivider(parent, next.item)) {
                // Standard divider, use the inset.
                if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    // The inset goes on the start side. In RTL it is taken off the right edge;
                    // otherwise it is added to the left. For example, a row from 0 to 720 with an
                    // inset of 72 draws from 72 to 720 in LTR.
                    right -= inset;
                } else {
                    left += inset;
                }
            } else if (current_is_thick) {
                // A thick divider, use full width and the thick divider color.
                dividerPaint.setStrokeWidth(dividerStrokeWidth * 2);
                // A thick line is twice the thin stroke; a 2 px stroke becomes 4 px.
                dividerPaint.setColor(thickDividerColor);
            }

            // The line sits on the item's bottom edge, truncated to a whole pixel: getY 100.6 and
            // height 48 give 148.
            y = (int) view.getY() + view.getHeight();
            c.drawLine(left, y, right, y, dividerPaint);

            // Cleanup from a thick divider.
            if (current_is_thick) {
                // Reset to thin settings so the next divider does not inherit the thick stroke or
                // color.
                dividerPaint.setStrokeWidth(dividerStrokeWidth);
                dividerPaint.setColor(thinDividerColor);
            }

            current.item = next.item;
            current.position = next.position;

            if (is_last_divider) {
                return;
            }
        }
    }

    /**
     * Utility method, returns whether the holder should be rendered with a thick divider.
     *
     * @param parent the RecyclerView.
     * @param holder the ViewHolder to check.
     * @return true if the holder should be drawn with a thick divider.
     */
    private boolean isThickDivider(RecyclerView parent, BBListView.BBViewHolder holder) {
        BBListView.BBListAdapter adapter = (BBListView.BBListAdapter) parent.getAdapter();
        // The adapter must be a BBListView.BBListAdapter. Thickness follows whether the item is a
        // header, not whether it is a divider.
        return adapter.isHeaderItem(holder.getItemViewType());
    }
}

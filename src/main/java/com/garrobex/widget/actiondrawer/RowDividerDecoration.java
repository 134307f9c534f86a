/*
 * Draws a horizontal line across the full width under the first laid-out child of each grid row,
 * using the span count to step through the children.
 */
package com.garrobex.widget.actiondrawer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin divider after each row of content.
 */
public class RowDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * The color to use for the dividers, ARGB integer format.
     */
    private int dividerColor;

    public RowDividerDecoration(int color) {
        dividerColor = color;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Other layout managers have no span count, so nothing is drawn.
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }

        GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;

        // Get the view for the first item on each row 
        final int columns = gridLayoutManager.getSpanCount();
        // Only attached children are counted: 7 children in 3 columns give ceil(7/3) = 3 rows,
        // sampled at children 0, 3 and 6.
        final int rows = (int)Math.ceil((double) gridLayoutManager.getChildCount() / columns);

        Paint dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(parent.getContext().getResources()
                .getDimension(R.dimen.row_divider_height));
        dividerPaint.setColor(dividerColor);

        int childIndex = 0;
        for (int i = 0; i < rows; i++) {
            int lineStartX = 0;
            int lineEndX = parent.getWidth();

            View child = gridLayoutManager.getChildAt(childIndex);
            // The line sits at the child's bottom edge, with its y truncated to whole pixels.
            float lineY = (int)child.getY() + child.getHeight();
            canvas.drawLine(lineStartX, lineY, lineEndX, lineY, dividerPaint);
            childIndex += columns;
        }

    }
}

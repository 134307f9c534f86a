package com.garrobex.widget.actiondrawer;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.widget.actiondrawer.button.ActionButtonView;

/**
 * A {@link GridLayoutManager} that lays out a row with more than two items across the full width
 * of the parent and, in rows of three items, shifts the outer items horizontally.
 */
public class FlexibleGridLayoutManager extends GridLayoutManager {

    /**
     * Constructor for the {@code FlexibleGridLayoutManager}.
     *
     * @param context      An Android context for loading resources.
     * @param spanCount    The number of columns or rows depending on the orientation
     * @param orientation  The orientation of the layout manager
     * @param reverseLayout A boolean regarding the layout orientation and if the child views are
     *                     laid out in reverse.
     */
    public FlexibleGridLayoutManager(Context context, int spanCount, int orientation,
                                     boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Constructor for the {@code FlexibleGridLayoutManager}.
     *
     * @param context      An Android context for loading resources.
     * @param spanCount    The number of columns or rows depending on the orientation
     */
    public FlexibleGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Constructor for the {@code FlexibleGridLayoutManager}.
     *
     * @param context      An Android context for loading resources.
     * @param attrs        AttributeSet from the inflater {@link android.view.LayoutInflater
     *                     LayoutInflater}
     * @param defStyleAttr A resource index in the theme
     * @param defStyleRes  A default style resource to apply to Views if not explicitly defined in
     *                     the layout
     */
    public FlexibleGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
        ViewGroup viewParent = null;
        if (child != null) {
            viewParent = (ViewGroup)child.getParent();
        }

        // A parent width of 0 means there is no width to share yet, so the bounds are left as
        // given.
        if (child == null || !(viewParent instanceof RecyclerView) ||
                (viewParent.getWidth() == 0)) {
            // Let's not do anything if there's null parent, or parent is not a RecyclerView
            super.layoutDecoratedWithMargins(child, left, top, right, bottom);
            return;
        }

        RecyclerView parent = (RecyclerView)viewParent;

        boolean isRTL = getLayoutDirection() ==
                android.util.LayoutDirection.RTL;
        int position = parent.getChildLayoutPosition(child);
        int childCount = getItemCount();
        // Counts adapter items, not attached children. For example, 8 items with span 5 at
        // position 5 give col 0, row 1 and rowCount 3.
        int columns = Math.min(getSpanCount(), childCount);
        int col = position % columns;
        int row = (int)Math.ceil((double)(position + 1) / columns) - 1;
        int rowCount = Math.min(childCount, columns * (row + 1)) - columns * row;
        int width = parent.getWidth() / rowCount;

        // An ActionButtonView shifts only its inner layout, so its own cell bounds stay on the
        // grid.
        View translatedView = child;
        if (child instanceof ActionButtonView) {
            translatedView = ((ActionButtonView)child).getButtonLayout();
        }

        if (rowCount == 3) {
            // Example with a width of 1000: width is 333 and offset is 400 - 333 = 67. The left
            // item moves +67 and the right item -67. Other rows reset the translation, because
            // recycled views keep it.
            int offset = ((int)Math.round(parent.getWidth() * (2.0 / 5.0))) - width;
            if ((col == 0 && !isRTL) || (col == rowCount - 1 && isRTL)) {
                translatedView.setTranslationX(offset);
            } else if ((col == rowCount - 1 && !isRTL) || (col == 0 && isRTL)) {
                translatedView.setTranslationX(-offset);
            } else {
                translatedView.setTranslationX(0);
            }
        } else {
            translatedView.setTranslationX(0);
        }

        // Columns are counted from the other end in right to left layouts
        if (isRTL) {
            // Example: with 3 children in RTL, position 0 lands in col 2.
            col = rowCount - 1 - col;
        }
        if (rowCount > 2) {
            left = col * width;
            right = left + width;
        }
        super.layoutDecoratedWithMargins(child, left, top, right, bottom);
    }

}

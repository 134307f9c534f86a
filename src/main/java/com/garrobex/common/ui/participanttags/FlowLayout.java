package com.garrobex.common.ui.participanttags;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.common.ui.CommonUiResources;

/**
 * A view that lays out its children left to right, moving to a new line when
 * the next child does not fit. The spacing between children is set by
 * {@link #setChildHorizontalMargin(int)} and {@link #setChildVerticalMargin(int)}.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Pixel gap added after every child, including the last one on a line.
     */
    private int childHorizontalMargin;
    private int childVerticalMargin;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Margins are read from the styled attributes only when attrs is given; otherwise both stay 0
     * until the setters are called. getDimension is truncated to int, so 7.9px becomes 7.
     */
    public FlowLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        if (attrs != null) {
            TypedArray a =
                context.obtainStyledAttributes(attrs, CommonUiResources.Styleable.commonui_FlowLayout);

            setChildHorizontalMargin(
                (int) a.getDimension(CommonUiResources.Styleable.commonui_FlowLayout_commonui_child_horizontal_margin, 0));
            setChildVerticalMargin(
                (int) a.getDimension(CommonUiResources.Styleable.commonui_FlowLayout_commonui_child_vertical_margin, 0));
            a.recycle();
        }

    }

    public void setChildHorizontalMargin(int horizontalMargin) {
        this.childHorizontalMargin = horizontalMargin;
    }

    public void setChildVerticalMargin(int verticalMargin) {
        this.childVerticalMargin = verticalMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int count = getChildCount();
        final int leftpadding = getPaddingLeft();
        final int toppadding = getPaddingTop();

        final int widthWithoutPadding = widthSize - leftpadding - getPaddingRight();
        final int heightWithoutPadding = heightSize - toppadding - getPaddingBottom();

        // Children may use at most the remaining height only when the parent gives an AT_MOST
        // bound. Under EXACTLY or UNSPECIFIED they are measured without a height limit.
        int heightSpec;
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSpec = MeasureSpec.makeMeasureSpec(heightWithoutPadding, MeasureSpec.AT_MOST);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        int viewStartX = leftpadding;
        int viewStartY = toppadding;
        int childHeight = 0;
        int lineHeight = 0;
        for (int i = 0; i < count; i++) {

            final View view = this.getChildAt(i);
            if (view.getVisibility() == View.GONE) {
                continue;
            }

            // Determine the width of the space available to the child view.
            // This is the size of the Flow Layout minus its left and right
            // padding.
            final int widthSpec = MeasureSpec.makeMeasureSpec(widthWithoutPadding,
                MeasureSpec.AT_MOST); // we
            // don't
            // want
            // children
            // to
            // fill
            // the
            // entire area.

            view.measure(widthSpec, heightSpec);

            final int childWidth = view.getMeasuredWidth();
            childHeight = view.getMeasuredHeight();

            // If the view will exceed the width of the flow layout, move to a
            // new line
            if (viewStartX > leftpadding
                && viewStartX + childWidth + childHorizontalMargin > widthSize - getPaddingRight()) {
                viewStartX = leftpadding;
                // The new line's height step is taken from the tallest child on the finished line.
                viewStartY += lineHeight + childVerticalMargin;
                lineHeight = 0;
            }
            lineHeight = Math.max(lineHeight, childHeight);

            // In any case we need to update the x position.
            viewStartX += childWidth + childHorizontalMargin;
        }
        // With no visible children this is top padding plus one vertical margin plus bottom
        // padding.
        final int measuredHeight = viewStartY + lineHeight + childVerticalMargin
            + getPaddingBottom();
        // The width always takes the full spec size, whatever the spec mode.
        setMeasuredDimension(widthSize, measuredHeight);
    }

    /**
     * This must repeat the line breaks decided in onMeasure. It places children at their measured
     * sizes, so it depends on that pass having run.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewStartX;
        int viewStartY;

        final int width = r - l;
        final int count = getChildCount();

        final int leftpadding = getPaddingLeft();
        final int toppadding = getPaddingTop();

        viewStartX = leftpadding;
        viewStartY = toppadding;
        int lineHeight = 0;
        for (int i = 0; i < count; i++) {
            final View view = this.getChildAt(i);
            if (view.getVisibility() == View.GONE) {
                continue;
            }

            final int childWidth = view.getMeasuredWidth();
            final int childHeight = view.getMeasuredHeight();

            // If the view will exceed the width of the flow layout, move to a
            // new line
            if (viewStartX > leftpadding
                && viewStartX + childWidth + childHorizontalMargin > width - getPaddingRight()) {
                viewStartX = getPaddingLeft();
                viewStartY += lineHeight + childVerticalMargin;
                lineHeight = 0;
            }
            lineHeight = Math.max(lineHeight, childHeight);
            view.layout(viewStartX, viewStartY, viewStartX + childWidth, viewStartY + childHeight);

            // In anycase we need to update the x position.
            viewStartX += childWidth + childHorizontalMargin;
        }

    }
}

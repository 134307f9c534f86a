package com.garrobex.pim.slideshow;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * An image view that is sized to a target dimension, limited by
 * the size of its parent.
 */
public class TitleImageView extends AppCompatImageView {
    protected final int targetDimension;

    public TitleImageView(Context context) {
        this(context, null);
    }

    public TitleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        targetDimension = (int) context.getResources().getDimension(R.dimen.slideshow_title_slide_image_target_dimension);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are the sizes from the previous measure pass, 0 before the first one.
        int currentWidth = getMeasuredWidth();
        int currentHeight = getMeasuredHeight();

        ViewGroup.LayoutParams param = getLayoutParams();

        // If the last pass came out larger than the target on either axis, the layout is pinned to
        // a target-sized square before measuring again.
        if ((currentWidth > targetDimension) || (currentHeight > targetDimension)) {
            param.width = targetDimension;
            param.height = targetDimension;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Once the controls have been measured, get the dimensions of the parent view.
        post(resizeRunnable);
    }

    /**
     * runnable to adjust image size after measurement
     */
    protected final Runnable resizeRunnable = new Runnable() {
        /**
         * If the parent dimension of the container is greater than the targetDimension and
         * this control is smaller than it, adjust the layout so this control becomes the
         * target size.
         */
        @Override
        public void run() {
            // Get the dimensions of the parent view and find the smallest dimension.
            View theParent = (View) getParent();
            if (theParent == null) {
                return;
            }
            // Nothing is done without a parent. The runnable runs after this pass, once the parent
            // has its measured size.
            int theParentSize = Math.min(theParent.getMeasuredWidth(), theParent.getMeasuredHeight());
            int theCurrentSize = Math.min(getMeasuredWidth(), getMeasuredHeight());

            // If the parent size is large enough to support the desired image size and
            // this control is not sized correctly...
            if ((theParentSize > targetDimension) && (theCurrentSize < targetDimension)) {
                // reset the layout to match the target dimensions then request a layout.
                ViewGroup.LayoutParams theLayout = getLayoutParams();
                if ((theLayout.width == targetDimension) && (theLayout.height == targetDimension)) {
                    return;
                }
                // Grows only when the parent's smaller side exceeds the target. For example,
                // target 200, parent 480x320 and view 150 give 200x200.
                theLayout.width = targetDimension;
                theLayout.height = targetDimension;

                // The new layout remeasures and posts the runnable again. This stops once the
                // smaller side is no longer below the target or the layout is already target-sized.
                requestLayout();
            }
        }
    };
}

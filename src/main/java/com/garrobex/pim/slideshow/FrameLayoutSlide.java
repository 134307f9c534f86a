/*
 * A FrameLayout that passes itself to UpgradeDialog.setBodyMinimumHeight at the end of every
 * measure pass. Its shorter constructors chain to the four-argument form with zero defaults.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout slide that applies the body minimum height after being measured.
 */
public class FrameLayoutSlide extends FrameLayout {
    public FrameLayoutSlide(Context context) {
        this(context, null);
    }

    public FrameLayoutSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameLayoutSlide(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public FrameLayoutSlide(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so this view already has its measured size when it is handed to
        // UpgradeDialog.setBodyMinimumHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        UpgradeDialog.setBodyMinimumHeight(this);
    }
}

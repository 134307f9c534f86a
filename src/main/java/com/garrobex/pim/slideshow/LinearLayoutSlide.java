/*
 * A LinearLayout laid out horizontally in landscape and vertically otherwise. Like
 * FrameLayoutSlide, it passes itself to UpgradeDialog.setBodyMinimumHeight after every measure
 * pass.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutSlide extends LinearLayout  {
    public LinearLayoutSlide(Context context) {
        this(context, null);
    }

    public LinearLayoutSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutSlide(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LinearLayoutSlide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Orientation is chosen once, at construction, from UpgradeDialog.isLandscape; nothing in
        // this class changes it afterwards.
        setOrientation(UpgradeDialog.isLandscape(context) ? HORIZONTAL : VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        UpgradeDialog.setBodyMinimumHeight(this);
    }
}

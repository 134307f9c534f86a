package com.garrobex.ui.pagerbookmark;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Utility class to help set up other implementations of PagerBookmarkView.
 *
 * The @ViewPager.DecorView annotation marks this ViewGroup as a decor view
 * of its parent ViewPager.
 */
@ViewPager.DecorView
public class PagerBookmarkBase extends LinearLayout {
    /**
     * The four-argument LinearLayout constructor exists only from API 21, so subclasses need that
     * minimum.
     */
    public PagerBookmarkBase(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}

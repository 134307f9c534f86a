package com.garrobex.ui.pagerbookmark;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

/**
 * PagerBookmarkFrame is a FrameLayout marked as a ViewPager decor view.
 */
@ViewPager.DecorView
public class PagerBookmarkFrame extends FrameLayout {
    /**
     * The DecorView annotation makes a parent ViewPager lay this out as decor, not a page.
     */
    public PagerBookmarkFrame(Context context) {
        super(context);
    }
}

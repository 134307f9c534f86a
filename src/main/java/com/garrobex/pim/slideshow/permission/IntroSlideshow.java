/*
 * Navigation controls for the intro slideshow that use SkipIntroPageTransformer as the bookmark
 * view and keep the back button always visible. After the base visibility update, on the first
 * page of a multi-page slideshow the back button is relabelled as skip intro and 0 is passed as
 * the forward text.
 */
package com.garrobex.pim.slideshow.permission;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.garrobex.pim.slideshow.R;
import com.garrobex.pim.slideshow.SlideshowNavigationView;
import com.garrobex.ui.slideshow.SlideshowBookmarkView;

/**
 * Navigation controls that offer skipping the intro on the first slide.
 */
public class IntroSlideshow extends SlideshowNavigationView {
    public IntroSlideshow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected SlideshowBookmarkView createBookmarkView(Context context, AttributeSet attrs,
                                                             int defStyleAttr, int defStyleRes) {
        return new SkipIntroPageTransformer(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void updateChildVisibilities() {
        super.updateChildVisibilities();
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                int currentItem = viewPager.getCurrentItem();
                int count = adapter.getCount();
                // A single-page slideshow, or any later page, keeps the labels chosen by the base
                // class.
                if (count > 1 && currentItem == 0) {
                    setBackButtonText(R.string.slideshow_skip_intro_button_text);
                    setForwardButtonText(0);
                }
            }
        }
    }

    @Override
    protected int getBackVisibility(int adapterCount, int position) {
        return View.VISIBLE;
    }
}

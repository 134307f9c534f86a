/*
 * Pager adapter that remembers the most recently inserted PermissionSlide. Whenever a page after
 * that slide is selected, it requests the slideshow's permissions.
 */
package com.garrobex.pim.slideshow.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.garrobex.pim.slideshow.SlideshowPagerAdapter;

public class IntroSlideAdapter extends SlideshowPagerAdapter {
    protected final IntroSlideView introSlideView;
    protected PermissionSlide currentSlide;

    public IntroSlideAdapter(IntroSlideView view) {
        super();
        introSlideView = view;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        final String[] permissions = introSlideView.getPermissions();
        if (permissions != null && currentSlide != null) {
            // If the slide is not among the page views, indexOf gives -1, so any selection counts
            // as past it. Requests use request code 0 and are made only from an Activity context.
            final int currentSlidePos = getPageViews().indexOf(currentSlide);
            if (position > currentSlidePos) {
                Context context = currentSlide.getContext();
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, permissions, 0);
                }
            }
        }
    }

    @Override
    public void insertView(int position, View view) {
        super.insertView(position, view);
        if (view instanceof PermissionSlide) {
            currentSlide = (PermissionSlide) view;
        }
    }
}

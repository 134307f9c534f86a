/*
 * Bookmark view that, when measured, gives the back button the skip intro label and the navigation
 * back view's relative padding. It then takes the taller of the forward and back buttons as its
 * content height.
 */
package com.garrobex.pim.slideshow.permission;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garrobex.pim.slideshow.BookmarkView;
import com.garrobex.pim.slideshow.R;
import com.garrobex.pim.slideshow.SlideshowNavigationView;

/**
 * Bookmark view that shows the "skip intro" label, padded like the back button.
 */
public class SkipIntroPageTransformer extends BookmarkView {
    public SkipIntroPageTransformer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBookmarkMeasured(SlideshowNavigationView nav, View forwardButton, View backButton) {
        View backView = nav.getBackView();

        int unspecMeas = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (backButton instanceof TextView && backView != null) {
            TextView backText = (TextView) backButton;
            backText.setText(R.string.slideshow_skip_intro_button_text);
            backButton.setPaddingRelative(backView.getPaddingStart(), backView.getPaddingTop(), backView.getPaddingEnd(), backView.getPaddingBottom());
            // Remeasured unconstrained so its size matches the new text and padding before the
            // heights are compared; if the back button is not a TextView or there is no back view,
            // its previous measurement is used.
            backButton.measure(unspecMeas, unspecMeas);
        }
        maxContentHeight = Math.max(forwardButton.getMeasuredHeight(), backButton.getMeasuredHeight());
    }
}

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
    protected void onBookmarkMeasured(SlideshowNavigationView nav, View pageTransformer, View bookmark) {
        View backButton = nav.getBackView();

        int unspecMeas = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (bookmark instanceof TextView && backButton != null) {
            TextView bookmarkText = (TextView) bookmark;
            bookmarkText.setText(R.string.slideshow_skip_intro_button_text);
            bookmark.setPaddingRelative(backButton.getPaddingStart(), backButton.getPaddingTop(), backButton.getPaddingEnd(), backButton.getPaddingBottom());
            bookmark.measure(unspecMeas, unspecMeas);
        }
        maxContentHeight = Math.max(pageTransformer.getMeasuredHeight(), bookmark.getMeasuredHeight());
    }
}

/*
 * Measures the slideshow's bookmark strip so it is at least as wide as a computed content width,
 * and swaps each bookmark between selected and unselected images. When the view sits inside a
 * SlideshowNavigationView, onMeasure asks that parent for new forward and back buttons. It hands
 * them to measureContentWidth, which derives maxContentWidth from the narrowest page body and the
 * forward button's dismiss text, and then to the onBookmarkMeasured hook. A natural-size pass
 * follows, and a final pass uses the computed size only where it is larger.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.ui.pagerbookmark.ViewCachePagerAdapter;
import com.garrobex.ui.slideshow.SlideshowBookmarkView;

public class BookmarkView extends SlideshowBookmarkView {
    protected final int bookmarkHorizontalPadding;
    protected final int bookmarkVerticalPadding;
    /**
     * Written only by measureContentWidth, and only when a page body and a text forward button are
     * present; otherwise it keeps its previous value, starting at 0.
     */
    protected int maxContentWidth;
    protected int maxContentHeight;

    public BookmarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        Resources resources = context.getResources();
        // getDimension returns float pixels, so the cast truncates, for example 10.5 becomes 10.
        bookmarkHorizontalPadding = (int) resources.getDimension(R.dimen.slideshow_bookmark_horizontal_padding);
        bookmarkVerticalPadding = (int) resources.getDimension(R.dimen.slideshow_bookmark_vertical_padding);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        ViewParent parent = getParent();
        if (parent instanceof SlideshowNavigationView) {
            SlideshowNavigationView navigationView = (SlideshowNavigationView) parent;

            // createForwardView and createBackView return new TextViews each time, so the
            // measuring below changes scratch buttons and not the visible ones.
            View forwardButton = navigationView.createForwardView();
            View backButton = navigationView.createBackView();

            measureContentWidth(navigationView, forwardButton, backButton);

            onBookmarkMeasured(navigationView, forwardButton, backButton);
        }

        // An UNSPECIFIED pass gives the strip's natural size, which the next pass compares against
        // the computed limits.
        int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(measureSpec, measureSpec);

        int maxWidth = MeasureSpec.makeMeasureSpec(maxContentWidth, MeasureSpec.EXACTLY);
        int maxHeight = MeasureSpec.makeMeasureSpec(maxContentHeight, MeasureSpec.EXACTLY);
        // Example: maxContentWidth 600 with a natural width of 400 gives an exact width of 600;
        // with a natural width of 700 the parent's own widthMeasureSpec is passed through
        // unchanged.
        super.onMeasure(maxContentWidth > getMeasuredWidth() ? maxWidth : widthMeasureSpec,
                maxContentHeight > getMeasuredHeight() ? maxHeight : heightMeasureSpec);
    }

    /**
     * Called for each bookmark child; it reapplies the image and padding on every update, so a
     * page that loses selection returns to the unselected image.
     */
    @Override
    protected void updateChild(ViewCachePagerAdapter adapter, View view, int position, boolean isSelected) {
        super.updateChild(adapter, view, position, isSelected);

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (isSelected) {
                imageView.setImageResource(R.drawable.slideshow_bookmark_selected);
            } else {
                imageView.setImageResource(R.drawable.slideshow_bookmark_unselected);
            }
        }

        // Applied to every child, whether or not it is an ImageView.
        view.setPaddingRelative(bookmarkHorizontalPadding, bookmarkVerticalPadding, bookmarkHorizontalPadding, bookmarkVerticalPadding);
    }

    protected void measureContentWidth(SlideshowNavigationView navigationView, View forwardButton, View backButton) {
        // The adapter is cast to SlideshowPagerAdapter, so any other adapter type fails here; a
        // missing pager or adapter leaves the width search at 0.
        SlideshowPagerAdapter slideshowAdapter = viewPager == null ? null : (SlideshowPagerAdapter) viewPager.getAdapter();

        int maxViewWidth = 0;
        if (slideshowAdapter != null) {
            int widthSpec = MeasureSpec.makeMeasureSpec(viewPager.getMeasuredWidth(), MeasureSpec.EXACTLY);

            // Each page is remeasured with the pager's exact width before its body is read.
            for (View view : slideshowAdapter.getPageViews()) {
                // All pages are measured at the pager's exact width and keep the height the pager
                // gave them, so their body widths can be compared.
                view.measure(widthSpec, MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY));
                View body = view.findViewById(R.id.slideshow_body);

                if (body != null) {
                    // The first body width seeds the value, and later ones keep the smallest
                    // despite the variable's name. Example: bodies of 500, 420 and 460 give 420.
                    if (maxViewWidth <= 0) {
                        maxViewWidth = body.getMeasuredWidth();
                    } else {
                        maxViewWidth = Math.min(maxViewWidth, body.getMeasuredWidth());
                    }
                }
            }
        }

        // If no body width above 0 was found, maxContentWidth is left as it was.
        if (maxViewWidth > 0) {
            View forwardView = navigationView.getForwardView();
            if (forwardButton instanceof TextView && forwardView != null) {
                int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                // measure item width based on text that is used
                ((TextView) forwardButton).setText(R.string.slideshow_dismiss_button_text);
                // Copies the real forward button's padding so the scratch button's width matches
                // what is drawn on screen.
                forwardButton.setPaddingRelative(forwardView.getPaddingStart(), forwardView.getPaddingTop(), forwardView.getPaddingEnd(), forwardView.getPaddingBottom());
                forwardButton.measure(measureSpec, measureSpec);

                // Subtracts twice the widest forward button width from the available width.
                // Example: in portrait, a navigation width of 1080 and a button width of 200 give
                // 1080 − 400 = 680; in landscape the narrowest body width is used instead of the
                // navigation width.
                maxContentWidth = (UpgradeDialog.isLandscape(getContext()) ? maxViewWidth : navigationView.getMeasuredWidth()) - forwardButton.getMeasuredWidth() * 2;
            }
        }
    }

    /**
     * Runs after measureContentWidth with the same scratch buttons and before the strip's measure
     * passes, so an override can still change maxContentWidth or maxContentHeight.
     */
    protected void onBookmarkMeasured(final SlideshowNavigationView navigationView, final View forwardButton, final View backButton) {
        // do nothing by default
    }
}

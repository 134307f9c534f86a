/*
 * Slideshow navigation controls that show arrow-only back and forward buttons, turn the forward
 * button into a dismiss word on the last page, and pass presses at the ends to the SlideshowView.
 * The controls register themselves as their own navigation listener and build their buttons as
 * themed TextViews and their bookmark strip as a BookmarkView. After each base update,
 * updateChildVisibilities reruns both button text setters, which also reset each button's content
 * description.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.garrobex.ui.pagerbookmark.PagerNavigationStrip;
import com.garrobex.ui.slideshow.SlideshowBookmarkView;
import com.garrobex.ui.slideshow.SlideshowControls;

public class SlideshowNavigationView extends SlideshowControls implements PagerNavigationStrip.OnNavigateListener {
    public SlideshowNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Registering itself is what routes navigation presses to onBackClicked and
        // onForwardClicked below.
        setOnNavigateListener(this);
    }

    @Override
    public void setBackButtonText(int resId) {
        // A resId of 0 means arrow only: the arrow drawable is restored and the text is cleared. A
        // non-zero resId removes the drawable so only the word shows.
        if (resId == 0) {
            setBackButtonDrawable(R.drawable.slideshow_arrow_back_24dp);
            super.setBackButtonText("");
        } else {
            setBackButtonDrawable(null);
            super.setBackButtonText(resId);
        }
        describeArrow(getBackView(), resId, R.string.slideshow_back_button_description);
    }

    @Override
    public void setForwardButtonText(int resId) {
        if (resId == 0) {
            setForwardButtonDrawable(R.drawable.slideshow_arrow_forward_24dp);
            super.setForwardButtonText("");
        } else {
            setForwardButtonDrawable(null);
            super.setForwardButtonText(resId);
        }
        describeArrow(getForwardView(), resId, R.string.slideshow_forward_button_description);
    }

    /**
     * Gives a button that shows only its arrow (resId 0) a description, so it can be told apart
     * without its word; a button with a word is read by its word.
     */
    private void describeArrow(View button, int resId, int descriptionResId) {
        if (button != null) {
            button.setContentDescription(resId == 0 ? getContext().getString(descriptionResId) : null);
        }
    }

    @Override
    public void onBackClicked() {
        // Acts only on the first page, where there is no earlier page; the SlideshowView is told
        // the edge is held.
        if (viewPager instanceof SlideshowView && viewPager.getCurrentItem() == 0) {
            ((SlideshowView) viewPager).notifyEdgesHeld();
        }
    }

    @Override
    public void onForwardClicked() {
        if (viewPager instanceof SlideshowView) {
            SlideshowPagerAdapter adapter = (SlideshowPagerAdapter) viewPager.getAdapter();
            // Acts only on the last page, where forward shows the dismiss text; a null adapter is
            // skipped before getCount is called.
            if (adapter != null && viewPager.getCurrentItem() == adapter.getCount() - 1) {
                ((SlideshowView) viewPager).notifyEdgesReleased();
            }
        }
    }

    /**
     * The cast holds because createBookmarkView returns a BookmarkView.
     */
    public BookmarkView getBookmarkView() {
        return (BookmarkView) bookmarkView;
    }

    @Override
    protected View createBackView() {
        Context context = getContext();
        TextView backText = new TextView(new ContextThemeWrapper(context, R.style.slideshow_Text_Button));
        backText.setId(R.id.slideshow_back_view);
        // An itemBackground of 0 leaves the TextView's themed background in place.
        if (itemBackground != 0) {
            backText.setBackgroundResource(itemBackground);
        }
        return backText;
    }

    @Override
    protected View createForwardView() {
        // Returns a new TextView on every call, which BookmarkView depends on to measure a scratch
        // copy.
        Context context = getContext();
        TextView forwardText = new TextView(new ContextThemeWrapper(context, R.style.slideshow_Text_Button));
        forwardText.setId(R.id.slideshow_forward_view);
        if (itemBackground != 0) {
            forwardText.setBackgroundResource(itemBackground);
        }
        return forwardText;
    }

    @Override
    protected SlideshowBookmarkView createBookmarkView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        return new BookmarkView(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void updateChildVisibilities() {
        super.updateChildVisibilities();

        // Determine visibilities based on total number of items and current position.
        if (viewPager != null) {
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            if (pagerAdapter != null) {
                int count = pagerAdapter.getCount();
                // Example: with 5 pages, index 4 shows the dismiss text. With a single page, the
                // first page is also the last, so dismiss shows at once.
                if (viewPager.getCurrentItem() == count - 1) {
                    // last
                    setBackButtonText(0);
                    setForwardButtonText(R.string.slideshow_dismiss_button_text);
                } else {
                    // 1st through N-1
                    setBackButtonText(0);
                    setForwardButtonText(0);
                }
            }
        }
    }

    @Override
    protected int getForwardVisibility(int adapterCount, int position) {
        // Forward stays visible on every page, including the last, where it carries the dismiss
        // text.
        return VISIBLE;
    }
}

/*
 * Pager adapter that, in portrait, gives slide bodies with fewer than three children a shared
 * height, applies per-page image insets, and turns edge events into notices to the SlideshowView
 * once the user has changed pages. insertView records each qualifying page and clears
 * maxBodyHeight, so the next startUpdate measures those pages and sets every recorded body to the
 * tallest one. In the five padding setters, page i takes list entry i, or the last entry once past
 * the end of the list.
 */
package com.garrobex.pim.slideshow;

import android.view.View;
import android.view.ViewGroup;

import com.garrobex.ui.slideshow.SlideshowAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideshowPagerAdapter extends SlideshowAdapter implements SlideshowAdapter.EdgeListener {
    /** Padding values for inset images, in dimension pixels. First slideshow uses first values etc. */
    protected List<Integer> imagePadding;
    protected List<Integer> imageStartPadding;
    protected List<Integer> imageTopPadding;
    protected List<Integer> imageEndPadding;
    protected List<Integer> imageBottomPadding;
    /**
     * A value of 0 means the bodies are not measured yet; startUpdate measures only in that state.
     */
    protected int maxBodyHeight;
    /**
     * Maps each recorded page view to its body view.
     */
    protected final Map<View, View> bodyViewMap = new HashMap<>();
    /**
     * Becomes true once a selection moves away from a known position, and then stays true.
     */
    protected boolean hasNavigated;

    public SlideshowPagerAdapter() {
        addListener(this);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);

        // Skipped in landscape, when no page is recorded, or when a height is already known.
        if (viewPager != null && !bodyViewMap.isEmpty() && maxBodyHeight == 0 && !UpgradeDialog.isLandscape(container.getContext())) {
            // AT_MOST lets each page take its natural size, up to the pager's size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(viewPager.getMeasuredWidth(), View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(viewPager.getMeasuredHeight(), View.MeasureSpec.AT_MOST);

            // measure all slides
            for (Map.Entry<View, View> entry : bodyViewMap.entrySet()) {
                entry.getKey().measure(widthSpec, heightSpec);
                // Example: body heights of 200, 340 and 280 set every recorded body to 340.
                maxBodyHeight = Math.max(maxBodyHeight, entry.getValue().getMeasuredHeight());
            }

            // resize all slides to be largest one
            for (Map.Entry<View, View> entry : bodyViewMap.entrySet()) {
                entry.getValue().getLayoutParams().height = maxBodyHeight;
            }
        }
    }

    @Override
    public void insertView(int position, View view) {
        super.insertView(position, view);

        ViewGroup bodyView = view.findViewById(R.id.slideshow_body);
        // Bodies with three or more children are left at their own height; a new qualifying page
        // clears the stored height so all pages are measured again.
        if (bodyView != null && bodyView.getChildCount() < 3) {
            bodyViewMap.put(view, bodyView);
            maxBodyHeight = 0;
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (!hasNavigated) {
            // Compared against currentPosition before the base call runs; -1 means there was no
            // earlier selection, so the first selection does not count, while a move from 0 to 1
            // does.
            hasNavigated = currentPosition != -1 && position != currentPosition;
        }
        super.onPageSelected(position);
    }

    @Override
    public void onStartReached() {
        // The edge notice is sent only for a non-empty adapter, after real navigation, and while
        // the SlideshowView reports scrolling past the edge.
        if (viewPager instanceof SlideshowView && getCount() > 0 && hasNavigated && ((SlideshowView) viewPager).isScrollingOffEdge()) {
            ((SlideshowView) viewPager).notifyEdgesHeld();
        }
    }

    @Override
    public void onEndReached() {
        if (viewPager instanceof SlideshowView && getCount() > 0 && hasNavigated && ((SlideshowView) viewPager).isScrollingOffEdge()) {
            ((SlideshowView) viewPager).notifyEdgesReleased();
        }
    }

    /**
     * Sets the padding values for inset images, in dimension pixels.
     * First slideshow uses first values etc.
     */
    public void setImagePadding(List<Integer> value) {
        imagePadding = value;
        // A null list is stored, and the pages keep their current padding.
        if (value == null) {
            return;
        }
        int count = views.size();
        int lastPaddingIndex = value.size() - 1;

        for (int i = 0; i < count; i++) {
            View image = views.get(i).findViewById(R.id.slideshow_image);

            // Example: [24, 12] across 4 pages gives 24, 12, 12 and 12.
            int padding = i > lastPaddingIndex ? value.get(lastPaddingIndex) : value.get(i);

            if (image != null) {
                // Sets all four sides, replacing any start, top, end or bottom value set earlier.
                image.setPaddingRelative(padding, padding, padding, padding);
            }
        }
    }

    public void setImageStartPadding(List<Integer> value) {
        imageStartPadding = value;
        if (value == null) {
            return;
        }
        int count = views.size();
        int lastPaddingIndex = imageStartPadding.size() - 1;

        for (int i = 0; i < count; i++) {
            View image = views.get(i).findViewById(R.id.slideshow_image);

            int padding = i > lastPaddingIndex ? value.get(lastPaddingIndex) : value.get(i);

            if (image != null) {
                // Only the start side changes; the other sides keep their current values.
                image.setPaddingRelative(padding, image.getPaddingTop(), image.getPaddingEnd(), image.getPaddingBottom());
            }
        }
    }

    public void setImageTopPadding(List<Integer> value) {
        imageTopPadding = value;
        if (value == null) {
            return;
        }
        int count = views.size();
        int lastPaddingIndex = imageTopPadding.size() - 1;

        for (int i = 0; i < count; i++) {
            View image = views.get(i).findViewById(R.id.slideshow_image);

            int padding = i > lastPaddingIndex ? value.get(lastPaddingIndex) : value.get(i);

            if (image != null) {
                // Only the top side changes.
                image.setPaddingRelative(image.getPaddingStart(), padding, image.getPaddingEnd(), image.getPaddingBottom());
            }
        }
    }

    public void setImageEndPadding(List<Integer> value) {
        imageEndPadding = value;
        if (value == null) {
            return;
        }
        int count = views.size();
        int lastPaddingIndex = imageEndPadding.size() - 1;

        for (int i = 0; i < count; i++) {
            View image = views.get(i).findViewById(R.id.slideshow_image);

            int padding = i > lastPaddingIndex ? value.get(lastPaddingIndex) : value.get(i);

            if (image != null) {
                // Only the end side changes.
                image.setPaddingRelative(image.getPaddingStart(), image.getPaddingTop(), padding, image.getPaddingBottom());
            }
        }
    }

    public void setImageBottomPadding(List<Integer> value) {
        imageBottomPadding = value;
        if (value == null) {
            return;
        }
        int count = views.size();
        int lastPaddingIndex = imageBottomPadding.size() - 1;

        for (int i = 0; i < count; i++) {
            View image = views.get(i).findViewById(R.id.slideshow_image);

            int padding = i > lastPaddingIndex ? value.get(lastPaddingIndex) : value.get(i);

            if (image != null) {
                // Only the bottom side changes.
                image.setPaddingRelative(image.getPaddingStart(), image.getPaddingTop(), image.getPaddingEnd(), padding);
            }
        }
    }

    public List<View> getPageViews() {
        // Returns the field itself; BookmarkView remeasures each of these page views.
        return views;
    }
}

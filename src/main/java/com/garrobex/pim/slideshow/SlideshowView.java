package com.garrobex.pim.slideshow;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.ui.pagerbookmark.PagerBookmarkFrame;
import com.garrobex.ui.slideshow.Slideshow;
import com.garrobex.ui.slideshow.SlideshowAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Slideshow that, in landscape, wraps the navigation slide in a PagerBookmarkFrame and narrows it
 * to the narrowest body among the pages.
 */
public class SlideshowView extends Slideshow {
    /**
     * Holds the last SlideshowNavigationView added. Only that view is wrapped in the container.
     */
    protected SlideshowNavigationView featureSlide;

    /**
     * The padding lists are kept so they can be pushed to any SlideshowPagerAdapter set later.
     */
    protected List<Integer> imageStartPadding;
    protected List<Integer> imageEndPadding;
    protected List<Integer> imageTopPadding;
    protected List<Integer> imageBottomPadding;
    protected List<Integer> imagePadding;

    protected final Set<EdgeListener> edgeListeners = new HashSet<>();

    /**
     * On data changes, the feature width is recomputed with max 0, which makes it derive from the
     * page bodies.
     */
    protected final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // Any adapter set here must be a SlideshowPagerAdapter, or this cast throws.
            SlideshowPagerAdapter theAdapter = (SlideshowPagerAdapter) getAdapter();

            if (theAdapter != null) {
                adjustFeatureWidth(theAdapter, getMeasuredWidth(), 0);
            }
        }
    };

    protected boolean scrollingOffEdge = true;

    protected final PagerBookmarkFrame featureContainer;


    public SlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The container exists only if the view is in landscape at construction. In portrait it
        // stays null, and the navigation slide is added directly.
        if (UpgradeDialog.isLandscape(context)) {
            featureContainer = new PagerBookmarkFrame(context);
        } else {

            featureContainer = null;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof SlideshowNavigationView) {
            featureSlide = (SlideshowNavigationView) child;
        }

        // The child goes into the container at full width and wrapped height. The container takes
        // its place with the original params, and the index is not passed on.
        if ((featureContainer != null) && (child == featureSlide)) {
            featureContainer.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            super.addView(featureContainer, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter theOldAdapter = getAdapter();

        // The observer moves from the old adapter to the new one, so only the current adapter
        // notifies it.
        if (theOldAdapter != null) {
            theOldAdapter.unregisterDataSetObserver(dataSetObserver);
        }

        // Stored lists are pushed before super.setAdapter runs: the general list first, then each
        // side.
        if (adapter instanceof SlideshowPagerAdapter) {
            SlideshowPagerAdapter adapt = (SlideshowPagerAdapter) adapter;

            if (imagePadding != null) {
                adapt.setImagePadding(imagePadding);
            }

            if (imageStartPadding != null) {
                adapt.setImageStartPadding(imageStartPadding);
            }

            if (imageTopPadding != null) {
                adapt.setImageTopPadding(imageTopPadding);
            }

            if (imageEndPadding != null) {
                adapt.setImageEndPadding(imageEndPadding);
            }

            if (imageBottomPadding != null) {
                adapt.setImageBottomPadding(imageBottomPadding);
            }
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * Sets whether the slide show may scroll off the edge of the feature slide.
     * @param allow true to allow the view to scroll off the edge false to
     *              limit the scroll to the edge of the feature slide.
     */
    public void setScrollingOffEdge(boolean allow) {
        scrollingOffEdge = allow;
    }

    /**
     * Sets the padding values to be used on the sides of the images.
     * @param padding padding values in pixels to use on the sides of the images
     */
    public void setImagePadding(List<Integer> padding) {
        // Stored even with no adapter, so a later setAdapter applies it. Null clears the stored
        // value and is still passed to a current adapter.
        imagePadding = padding;

        SlideshowPagerAdapter theAdapter = (SlideshowPagerAdapter) getAdapter();
        if (theAdapter != null) {
            theAdapter.setImagePadding(padding);
        }
    }

    /**
     * Sets the padding values to be used on the start side of the images.
     * @param padding padding values in pixels to use on the start side of the images
     */
    public void setImageStartPadding(List<Integer> padding) {
        imageStartPadding = padding;

        SlideshowPagerAdapter theAdapter = (SlideshowPagerAdapter) getAdapter();
        if (theAdapter != null) {
            theAdapter.setImageStartPadding(padding);
        }
    }

    /**
     * Sets the padding values to be used on the top side of the images.
     * @param padding padding values in pixels to use on the top side of the images
     */
    public void setImageTopPadding(List<Integer> padding) {
        imageTopPadding = padding;

        SlideshowPagerAdapter theAdapter = (SlideshowPagerAdapter) getAdapter();
        if (theAdapter != null) {
            theAdapter.setImageTopPadding(padding);
        }
    }

    /**
     * Sets the padding values to be used on the end side of the images.
     * @param padding padding values in pixels to use on the end side of the images
     */
    public void setImageEndPadding(List<Integer> padding) {
        imageEndPadding = padding;

        SlideshowPagerAdapter theAdapter = (SlideshowPagerAdapter) getAdapter();
        if (theAdapter != null) {
            theAdapter.setImageEndPadding(padding);
        }
    }

    /**
     * Sets the padding values to be used on the bottom side of the images.
     *
     * @param padding padding values in pixels to use on the bottom side of the images
     */
    public void setImageBottomPadding(List<Integer> padding) {
        imageBottomPadding = padding;

        SlideshowPagerAdapter theAdapter = (SlideshowPagerAdapter) getAdapter();
        if (theAdapter != null) {
            theAdapter.setImageBottomPadding(padding);
        }
    }

    /**
     * Adds an edge event listener to this view.
     * @param listener listener of edges
     */
    public void addEdgeListener(EdgeListener listener) {
        // Held in a set, so a listener added twice is notified once per event.
        edgeListeners.add(listener);
    }

    /**
     * Removes an existing edge event listener from this view.
     * @param listener listener of edges
     */
    public void removeEdgeListener(EdgeListener listener) {
        edgeListeners.remove(listener);
    }

    /**
     * Indicates whether or not scrolling off the edge of the feature slide is allowed.
     * @return true if allowed to scroll off edge, false otherwise
     */
    public boolean isScrollingOffEdge() {
        return scrollingOffEdge;
    }

    protected void notifyEdgesReleased() {
        // Notification order follows HashSet iteration, which is unspecified.
        for (EdgeListener listen : edgeListeners) {
            listen.onEdgeStateChanged(false);
        }
    }

    protected void notifyEdgesHeld() {
        for (EdgeListener listen : edgeListeners) {
            listen.onEdgeStateChanged(true);
        }
    }

    @Override
    protected SlideshowAdapter createAdapter() {
        return new SlideshowPagerAdapter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int theWidth = getMeasuredWidth();
        SlideshowPagerAdapter theAdapter = (SlideshowPagerAdapter) getAdapter();
        int theMax = theWidth;

        // The feature width is adjusted only in landscape with an adapter set.
        if (UpgradeDialog.isLandscape(getContext()) && (theAdapter != null)) {
            List<View> theViews = theAdapter.getPageViews();

            Pair<Integer, Integer> measureSpecs = computeMeasureSpecs(theViews, theWidth);
            // The minimum image width is a third of this view, truncated. A 900-pixel width gives
            // 297.
            int theMinWidth = (int) (theWidth * .33f);

            // Find the narrowest body element so we can adjust the width of the feature slide.
            for (View theView : theViews) {
                View theImageView = theView.findViewById(R.id.slideshow_image);

                if (theImageView != null) {
                    ViewGroup.LayoutParams theParams = theImageView.getLayoutParams();

                    // Match or wrap images get a minimum width. A fixed image narrower than the
                    // minimum is centered with equal side margins, so min 297 and width 197 give
                    // 50 on each side.
                    if ((theParams.width == ViewGroup.LayoutParams.MATCH_PARENT) ||
                            (theParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)) {
                        theImageView.setMinimumWidth(theMinWidth);
                    } else if ((theParams.width < theMinWidth) &&
                            (theParams instanceof ViewGroup.MarginLayoutParams)) {
                        ViewGroup.MarginLayoutParams theMargins = (ViewGroup.MarginLayoutParams) theParams;
                        int theDif = (theMinWidth - theParams.width) / 2;
                        theMargins.leftMargin = theMargins.rightMargin = theDif;
                    }
                }

                // theMax starts at the full width and ends as the narrowest body width found.
                theMax = clampBodyWidth(theView, theMax, measureSpecs.first, measureSpecs.second);
            }

            // A positive max is used as given. A result of 0 makes adjustFeatureWidth recompute
            // it.
            adjustFeatureWidth(theAdapter, theWidth, theMax);
        }
    }

    /**
     * Adjusts the size of the feature slide to match the narrowest body
     * on the content slides. Does nothing if there is no feature slide or feature container.
     * @param theAdapter adapter holding the slide views
     * @param theWidth width of this view
     * @param theMax width for the feature slide, or a value of zero or less to compute it
     */
    protected void adjustFeatureWidth(SlideshowPagerAdapter theAdapter, int theWidth, int theMax) {
        if ((featureSlide == null) || (featureContainer == null)) {
            return;
        }

        List<View> theViews = theAdapter.getPageViews();
        Pair<Integer, Integer> measureSpecs = computeMeasureSpecs(theViews, theWidth);

        // Zero or less means compute it: start at the full width and take the narrowest body.
        if (theMax <= 0) {
            theMax = theWidth;
            for (View theView : theViews) {
                theMax = clampBodyWidth(theView, theMax, measureSpecs.first, measureSpecs.second);
            }
        }

        // Remeasures only when the width changes, keeping the slide's current measured height.
        if (theMax != featureSlide.getMeasuredWidth()) {
            int theExactWidthMeasureSpec = MeasureSpec.makeMeasureSpec(theMax, MeasureSpec.EXACTLY);
            int theExactHeightMeasureSpec = MeasureSpec.makeMeasureSpec(featureSlide.getMeasuredHeight(), MeasureSpec.EXACTLY);

            featureSlide.measure(theExactWidthMeasureSpec, theExactHeightMeasureSpec);
        }

        // Set the padding after setting the slide's size.
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            // In left-to-right layouts, the container's left padding takes up the rest of the
            // width, pushing the slide to the end. A 900 width with max 400 gives 500. No padding
            // is set for right-to-left layouts.
            featureContainer.setPadding((getMeasuredWidth() - theMax), 0, 0, 0);
        }
    }

    protected Pair<Integer, Integer> computeMeasureSpecs(List<View> views, int width) {
        // Both are AT_MOST limits: this view's width and the current page's height. If the current
        // item is not in the list, the height limit is 0.
        int theAtMostWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int theHeight = (getCurrentItem() < views.size()) ? views.get(getCurrentItem()).getMeasuredHeight() : 0;
        int theAtMostHeightMeasureSpec = MeasureSpec.makeMeasureSpec(theHeight, MeasureSpec.AT_MOST);

        return Pair.create(theAtMostWidthMeasureSpec, theAtMostHeightMeasureSpec);
    }

    /**
     * Pages without a slideshow_body leave curMax unchanged. Otherwise the result is the smaller
     * of curMax and the body width.
     */
    protected int clampBodyWidth(View view, int curMax, int widthMeasureSpec, int heightMeasureSpec) {
        View theBody = view.findViewById(R.id.slideshow_body);

        if (theBody != null) {
            int theBodyWidth = theBody.getMeasuredWidth();

            // If the body of the slide has not yet been measured, measure the view here
            // to determine if we need to adjust the width of the feature slide.
            if (theBodyWidth <= 0) {
                // The whole page is measured, since the body only gets a width through its page.
                view.measure(widthMeasureSpec, heightMeasureSpec);
                theBodyWidth = theBody.getMeasuredWidth();
            }

            curMax = Math.min(curMax, theBodyWidth);
        }

        return curMax;
    }

    public void onUpdateComplete() {

    }

    public static interface EdgeListener {
        /**
         * Notifies that the edge has been released or
         * held.
         * @param held if true, edge has been held, false edge was released
         */
        void onEdgeStateChanged(boolean held);
    }
}

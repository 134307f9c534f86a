package com.garrobex.pim.slideshow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A slide that shows a large image.
 */
public class FeatureSlide extends LinearLayoutSlide {
    protected final ImageView slideImage;

    /**
     * Starts at -1 so that the constructor's first setZoom, with 0 or 1, always applies a layout.
     */
    protected int zoomLevel = -1;

    protected int nearUpperShift;
    protected int nearLowerShift;

    public FeatureSlide(Context context) {
        this(context, null);
    }

    public FeatureSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureSlide(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FeatureSlide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.slideshow_feature_slide, this, true);

        slideImage = findViewById(R.id.slideshow_image);

        // Zoom defaults to far (0). The shifts default to the portrait dimension resources,
        // truncated to whole pixels.
        int theZoom = 0;
        int theUpperShift = (int) context.getResources().getDimension(R.dimen.slideshow_upgrade_portrait_slide_near_default_upper_shift);
        int theLowerShift = (int) context.getResources().getDimension(R.dimen.slideshow_upgrade_portrait_slide_near_default_lower_shift);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeatureSlide);

            if (a.hasValue(R.styleable.FeatureSlide_slideshow_zoom)) {
                theZoom = a.getInteger(R.styleable.FeatureSlide_slideshow_zoom, 0);
            }

            if (a.hasValue(R.styleable.FeatureSlide_slideshow_near_upper_shift)) {
                theUpperShift = (int) a.getDimension(R.styleable.FeatureSlide_slideshow_near_upper_shift, theUpperShift);
            }

            if (a.hasValue(R.styleable.FeatureSlide_slideshow_near_lower_shift)) {
                theLowerShift = (int) a.getDimension(R.styleable.FeatureSlide_slideshow_near_lower_shift, theLowerShift);
            }

            a.recycle();
        }

        // Zoom is applied first, while both shift fields are still 0, so near zoom initially sets
        // zero margins. The shift setters then write the real margins only if a value differs from
        // 0. For example, zoom 1 with an upper shift of 24 ends with topMargin 24.
        setZoom(theZoom);
        setNearUpperShift(theUpperShift);
        setNearLowerShift(theLowerShift);
    }

    /**
     * Sets the zoom value for the image used for this slide.
     * A value of 1 results in near zoom (fill parent), while any other value
     * results in the image being far zoom (wraps the content, centered).
     * @param zoom zoom level
     */
    public void setZoom(int zoom) {
        // Setting the zoom it already has does nothing, so margins are not reapplied.
        if (zoom != zoomLevel) {
            if (zoom == 1) {
                // Near zoom fills the parent and uses the stored shifts as margins. Far zoom
                // centers wrapped content and clears both margins.
                applyFillParent(slideImage.getLayoutParams());

                applyTopMargin(nearUpperShift);
                applyBottomMargin(nearLowerShift);
            } else {
                applyWrapCentered(slideImage.getLayoutParams());

                applyTopMargin(0);
                applyBottomMargin(0);
            }

            zoomLevel = zoom;
        }
    }

    /**
     * Sets the number of pixels that the near zoom image is shifted upwards in portrait mode.
     * This is only used for near zoom displays.
     * @param shift upper pixel shift
     */
    public void setNearUpperShift(int shift) {
        if (shift != nearUpperShift) {
            // The margin is written only in near zoom. In far zoom the value is just stored and
            // takes effect on the next switch to zoom 1.
            if (getZoom() == 1) {
                applyTopMargin(shift);
            }

            nearUpperShift = shift;
        }
    }

    /**
     * Sets the number of pixels that the near zoom image is shifted downwards in portrait mode.
     * This is only used for near zoom displays.
     * @param shift lower pixel shift
     */
    public void setNearLowerShift(int shift) {
        if (shift != nearLowerShift) {
            // Same as the upper shift: applied now only in near zoom, otherwise kept for later.
            if (getZoom() == 1) {
                applyBottomMargin(shift);
            }

            nearLowerShift = shift;
        }
    }

    /**
     * Gets the zoom value of this slide.
     * @return slide zoom value
     */
    public int getZoom() {
        return zoomLevel;
    }

    /**
     * Returns the shift value of the top of the image for near zoom images.
     * @return near upper shift value
     */
    public int getNearUpperShift() {
        return nearUpperShift;
    }

    /**
     * Returns the shift value of the bottom of the image for near zoom images.
     * @return  near lower shift value
     */
    public int getNearLowerShift() {
        return nearLowerShift;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // if in landscape orientation, set to measure the slide to the parent
        if (UpgradeDialog.isLandscape(getContext())) {
            // In landscape the slide takes the parent's current measured size exactly, so the
            // parent must have been measured already. Without a parent, the incoming specs are
            // used.
            View parentView = (View) getParent();

            if (parentView != null) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentView.getMeasuredWidth(), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentView.getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the image layout to wrap its content and be centered
     * @param layoutParams layout params to alter
     */
    protected void applyWrapCentered(ViewGroup.LayoutParams layoutParams) {
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Only RelativeLayout and FrameLayout params get centering. Other types just get wrapped
        // sizes.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            frameLayoutParams.gravity = Gravity.CENTER;
        }
    }

    /**
     * Sets the image layout to fill the parent, centered horizontally and aligned to the bottom
     * @param layoutParams layout params to alter
     */
    protected void applyFillParent(ViewGroup.LayoutParams layoutParams) {
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            // Only RelativeLayout params get horizontal centering and bottom alignment. Other
            // types just fill.
            RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
    }

    /**
     * Sets the top margin of the image
     * @param size size of margin
     */
    protected void applyTopMargin(int size) {
        // Margins are changed only in portrait. There the image must have RelativeLayout params,
        // or the cast throws.
        if (!UpgradeDialog.isLandscape(getContext())) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) slideImage.getLayoutParams();
            param.topMargin = size;
        }
    }

    /**
     * Sets the bottom margin of the image
     * @param size size of margin
     */
    protected void applyBottomMargin(int size) {
        if (!UpgradeDialog.isLandscape(getContext())) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) slideImage.getLayoutParams();
            // The shift is stored as a positive number and applied as a negative bottom margin. A
            // shift of 20 lets the image extend 20 pixels past the bottom edge.
            param.bottomMargin = -size;
        }
    }
}

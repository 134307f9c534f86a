/*
 * Draws a thin coloured bar across the width of a frame layout, with its height and colour taken
 * from a style and re-applicable through setStyle, and tracks whether the current alert is
 * scheduled. The constructor builds the bar, applies the styled attributes, then adds the bar as a
 * child. Measurement always takes the full width offered, and an optional invisible ShadowView
 * copies this view's measured height after each measure, so other layouts can reserve the same
 * space without drawing it.
 */
package com.garrobex.widget.alertview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

public final class AlertView extends AlertBaseView {

    /**
     * Log tag taken from the class name.
     */
    private static final String TAG = AlertView.class.getSimpleName();

    private final ClosedBar closedBar;
    /**
     * Set from the application's debuggable flag in the constructor.
     */
    private final boolean debuggable;
    private final boolean debugLogging;
    /**
     * True only while a non-null current alert reports isScheduled; cleared by clearAlert.
     */
    private boolean alertExpanded;
    /**
     * Created lazily by getShadowView and resized in onMeasure; null until first requested.
     */
    private ShadowView shadowView;

    /* ********************************************************************************************
     * Inflation Methods
     * ********************************************************************************************/

    public AlertView(Context context) {
        this(context, null);
    }

    public AlertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets this view take part in drawing, which a ViewGroup otherwise skips by default.
        setWillNotDraw(false);

        /* determine whether the app is debuggable. */
        debuggable = 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        // Fixed false here, so the debug logging in applyStyle is skipped.
        debugLogging = false;

        /* create the closed bar which will be sized according to the relevant styling attributes. */
        closedBar = new ClosedBar(getContext());

        // The bar must exist before this call, because applyStyle passes the height and colour
        // straight to it; R.style.AlertView supplies the defaults for unset attributes.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AlertView, 0, R.style.AlertView);
        applyStyle(a);
        a.recycle();

        /* add the closed bar as a layout child. */
        addView(closedBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /* ********************************************************************************************
     * Styling Methods
     * ********************************************************************************************/

    @Override
    void applyStyle(TypedArray a) {
        /* load the required height from either the style (for runtime) or the list divider (for editor). */
        int closedHeight = -1;
        // In the layout editor, or when the style leaves closedHeight unset, the height comes from
        // the theme's list divider drawable, or 0 when there is none.
        if (isInEditMode() || TypedValue.TYPE_NULL == a.getType(R.styleable.AlertView_closedHeight)) {
            final int[] divider = { android.R.attr.listDivider };
            final TypedArray ta = getContext().obtainStyledAttributes(divider);
            final Drawable drawable = ta.getDrawable(0);
            closedHeight = (drawable != null) ? drawable.getIntrinsicHeight() : 0;
            ta.recycle();
        } else {
            // -1 is passed as the default so a value that cannot be read is still detected below.
            closedHeight = a.getDimensionPixelSize(R.styleable.AlertView_closedHeight, closedHeight);
        }

        /* but if we still don't have a height, supply a default. */
        if (closedHeight == -1) {
            Log.e(TAG, "WARNING - Could not read closedHeight attribute from style, defaulting to 2dp height");
            // Converts 2dp to pixels for the screen density; at density 1.5 this is round(3.0), or
            // 3 pixels.
            closedHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics()));
        }

        setClosedHeight(closedHeight);

        /* load the colour from the style, defaulting to magenta. */
        int closedColor = Color.MAGENTA;
        // Magenta stays the colour when the style gives no closedColor.
        closedColor = a.getColor(R.styleable.AlertView_closedColor, closedColor);
        setClosedColor(closedColor);

        if (debugLogging) {
            Log.d(TAG, "closedHeight: " + closedHeight);
            Log.d(TAG, "closedColor: " + Integer.toHexString(closedColor));
        }

        /* let the base class apply the common attributes from the resolved style. */
        super.applyStyle(a);
    }

    public void setStyle(int resourceId) {
        // Zero and negative ids are rejected before any style lookup.
        if (resourceId <= 0) {
            throw new IllegalArgumentException("Resource ID is not valid");
        } else {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(resourceId, R.styleable.AlertView);
            applyStyle(a);
            a.recycle();
        }
    }

    /* ********************************************************************************************
     * Sizing Requirement Methods
     * ********************************************************************************************/

    public void setClosedHeight(int height) {
        // Zero is allowed and gives a bar with no height.
        if (height < 0) {
            throw new IllegalArgumentException("The height must be a positive number");
        }

        // The bar's onMeasure uses its minimum height as its exact measured height.
        closedBar.setMinimumHeight(height);
    }

    /* ********************************************************************************************
     * Colour Requirement Methods
     * ********************************************************************************************/

    public void setClosedColor(int color) {
        closedBar.setColor(color);
    }

    /* ********************************************************************************************
     * Alert APIs
     * ********************************************************************************************/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is forced to EXACTLY with the same size, so an AT_MOST 1080 offer
        // measures this view at a full 1080 pixels wide; the height spec is passed through.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);

        /* update the size of the shadow view to match the size of the view. */
        if (shadowView != null) {
            // Runs after every measure, so the shadow always copies the most recent measured
            // height.
            shadowView.setShadowHeight(getMeasuredHeight());
        }
    }

    @Override
    public void setCurrentAlert(Alert alert) {
        super.setCurrentAlert(alert);

        if (null == alert) {
            // A null alert routes through clearAlert, which also resets the expanded flag.
            clearAlert();
        } else {
            /* store the alert's flag. */
            alertExpanded = alert.isScheduled();
        }
    }

    @Override
    public void clearAlert() {
        super.clearAlert();
        // Reset after the base class has cleared its own state.
        alertExpanded = false;
    }

    /**
     * Gets an invisible view whose height follows the measured height of this view.
     */
    public View getShadowView() {
        if (shadowView == null) {
            shadowView = new ShadowView(getContext());
            // Starts at the current measured height, which is 0 if this view has not been measured
            // yet.
            shadowView.setShadowHeight(getMeasuredHeight());
        }
        return shadowView;
    }

    /* ********************************************************************************************
     * Inner Class Definitions
     * ********************************************************************************************/

    private static class ClosedBar extends View {

        private final Paint paint;

        ClosedBar(Context context) {
            super(context);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        void setColor(int color) {
            // Enables drawing and shows the bar again each time a colour is set, then asks for a
            // redraw with the new paint.
            setWillNotDraw(false);
            paint.setColor(color);
            setVisibility(View.VISIBLE);
            invalidate();
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            // Fills whatever area the canvas allows to be drawn, which covers the bar's measured
            // bounds.
            canvas.drawRect(canvas.getClipBounds(), paint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            /* regardless, we will use the width requested, but our height must match the desired height. */
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMinimumHeight());
        }
    }

    private static class ShadowView extends View {

        private int shadowHeight;

        ShadowView(Context context) {
            super(context);

            // Starts invisible, so the view takes up its space in layout but is never drawn.
            if (VISIBLE == getVisibility()) {
                setVisibility(View.INVISIBLE);
            }
        }

        void setShadowHeight(int shadowHeight) {
            this.shadowHeight = shadowHeight;
            // A layout request is skipped while a layout pass is running, since the new height is
            // picked up when that pass measures this view.
            if (!isInLayout()) {
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Keeps the width the parent measured but replaces the height with the copied shadow
            // height.
            setMeasuredDimension(getMeasuredWidth(), shadowHeight);
        }
    }

}

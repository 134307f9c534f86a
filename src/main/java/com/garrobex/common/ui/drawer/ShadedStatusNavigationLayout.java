package com.garrobex.common.ui.drawer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * This class shades the area under the status bar when it is transparent so that whatever is behind it doesn't
 * appear distracting. When the view is attached to window the layout listens to the drawer layout and animates the
 * scrim along with the drawer edge as it is swiped open. The color of the scrim can be controlled by
 * {@link #setScrimColor(int)}.
 */
public class ShadedStatusNavigationLayout extends RelativeLayout {
    /** Alpha of the scrim color */
    private int scrimAlpha = 255;
    /** Slide offset of the drawer */
    private float slideOffset = 0;
    /** The drawable used to draw the scrim */
    private final ColorDrawable scrimDrawable;
    /** The scrim view */
    private final FrameLayout scrimView;
    /** Listener to the drawer layout's slide animations */
    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
            // The offset is stored so a later setScrimColor call reapplies alpha for the drawer's
            // current position.
            ShadedStatusNavigationLayout.this.slideOffset = slideOffset;
            updateScrimAlpha();
        }
    };

    public ShadedStatusNavigationLayout(Context context) {
        this(context, null);
    }

    public ShadedStatusNavigationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadedStatusNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public ShadedStatusNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Find the system dimens for the status bar height
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is missing, and then the scrim has zero height.
        final int statusBarHeight = statusBarHeightId == 0 ? 0 :
                context.getResources().getDimensionPixelSize(statusBarHeightId);

        scrimView = new FrameLayout(context);
        // The scrim is added as the first child. onAttachedToWindow brings it to the front so it
        // draws above the layout's own children.
        addView(scrimView, LayoutParams.MATCH_PARENT, statusBarHeight);
        // The drawable is given its colour here, and setScrimColor below sets it again so
        // scrimAlpha matches.
        scrimDrawable = new ColorDrawable(0x99000000);
        scrimView.setBackground(scrimDrawable);
        // Display the scrim view only when drawer layout is attached.
        scrimView.setVisibility(GONE);

        // Setup the default scrim alpha
        setScrimColor(0x99000000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The scrim is shown only under a DrawerLayout when content is laid out behind a
        // translucent status bar and this view does not fit system windows. Otherwise it stays
        // GONE.
        final boolean statusBarTranslucent = (getWindowSystemUiVisibility() &
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        if (getParent() instanceof DrawerLayout && statusBarTranslucent &&
                !getFitsSystemWindows()) {
            ((DrawerLayout) getParent()).addDrawerListener(drawerListener);
            scrimView.setVisibility(VISIBLE);
            bringChildToFront(scrimView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).removeDrawerListener(drawerListener);
        }
    }

    /** Sets the color of the status bar scrim; its alpha is scaled by the drawer's slide offset */
    public void setScrimColor(int color) {
        // The unsigned shift yields the alpha byte in 0..255. For 0x99000000 it gives 0x99, which
        // is 153. A signed shift would give a negative value.
        scrimAlpha = (color >>> 24);
        scrimDrawable.setColor(color);
        updateScrimAlpha();
    }

    private void updateScrimAlpha() {
        // The drawer slide offset runs from 0 when closed to 1 when open. The alpha passed
        // therefore runs from 0 to scrimAlpha; at offset 0.5 with 153 it is 76. Before any slide
        // the offset is 0.
        scrimDrawable.setAlpha((int) (slideOffset * scrimAlpha));
    }
}

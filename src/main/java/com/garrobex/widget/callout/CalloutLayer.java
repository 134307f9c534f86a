package com.garrobex.widget.callout;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Layer draw callouts on the top most layer the screen. A convenience class
 * to manually manage views and be able to manage callouts only to specific parts
 * of the screen at one time. Callout's symbolize a Hint.
 */
public class CalloutLayer extends FrameLayout implements View.OnKeyListener {

    /**
     * At most one callout and one overlay are shown at a time.
     */
    private Callout visibleCallout = null;
    private OverlayView visibleOverlay = null;

    private int screenWidth;
    private int screenHeight;

    private CalloutLayoutListener layoutListener = null;
    private CalloutDismissListener dismissListener = new CalloutDismissListener();

    public CalloutLayer(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // measure all child views with the same specs
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        
        // force layer to match screen size
        setMeasuredDimension(screenWidth, screenHeight);
    }

    private void init(Context context) {

        //  retrieve display dimensions
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // setup layout listener
        layoutListener = new CalloutLayoutListener();

        // We will be drawing our overlays to this layer
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The layer's top on screen becomes the callout's vertical offset and is re-sent on every
        // layout.
        int[] windowLocation = new int[2];
        getLocationOnScreen(windowLocation);
        if (visibleCallout != null) {
            visibleCallout.setOffset(windowLocation[1]);
        }
    }

    /**
     * Dismisses the current visible callout
     */
    public void dismissCallout() {
        if (visibleCallout != null) {
            visibleCallout.dismiss();
        }
    }


    public void dismissOverlay() {
        if (visibleOverlay != null) {

            Overlay overLayer = visibleOverlay.getLayer();
            if (overLayer != null) {
                overLayer.dismiss();
                removeView(overLayer);
            }
            visibleOverlay = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the layer dismisses the callout before normal handling.
        dismissCallout();

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        dismissCallout();
        // clear focus and have the widgets decide who should keep it
        clearFocus();
        // Returns false so the key event is not consumed and dispatch continues.
        return false;
    }

    /**
     * Shows the callout. If a callout is already shown, it will be dismissed first.
     * @param callout the callout to show
     */
    public void showCallout(Callout callout) {
        // A callout already shown is dismissed before the new one, including when the new one is
        // null.
        dismissCallout();

        if (callout == null) {
            dismissCallout();
            return;
        }

        // The previous callout has already been dismissed when this throws; the new one is not
        // added.
        if (TextUtils.isEmpty(callout.getText())) {
            throw new IllegalStateException("Callout text cannot be null or empty string.");
        }

        visibleCallout = callout;
        HintLayout layout = callout.createPopup(getContext());
        // Removes the popup view and clears visibleCallout when the hint is dismissed.
        layout.addDismissListener(dismissListener);
        addView(layout);
        layout.show();
        // Catches the popup turning invisible without going through the dismiss listener.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The layer needs focus to get key events, and any key dismisses the callout.
        if (!hasFocus()) {
            setFocusable(true);
            requestFocus();
        }
        setOnKeyListener(this);
    }


    public void showOverlay(OverlayView overlayView) {

        dismissOverlay();

        if (overlayView == null) {
            visibleOverlay = null;
            return;
        }

        if (TextUtils.isEmpty(overlayView.getText())) {
            throw new IllegalStateException("Overlay text cannot be null or empty string.");
        }

        visibleOverlay = overlayView;

        Overlay overLayer = visibleOverlay.getLayer();
        addView(overLayer);
        // Keeps the overlay above callouts already in the layer.
        overLayer.bringToFront();
        overLayer.show();
    }


    /**
     * Returns the currently visible callout. If one is not shown, null is returned.
     */
    public Callout getVisibleCallout() {
        return visibleCallout;
    }

    /**
     * Returns the currently visible overlay. If one is not shown, null is returned.
     */
    public OverlayView getVisibleOverlay() {
        return visibleOverlay;
    }

    /**
     * Attaches the layout listener to the view tree observer if a callout is shown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers the layout listener again only while a callout is still referenced.
        if (visibleCallout != null ) {
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Dismisses the active callout and overlay, if present.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Both are dismissed before detaching so no popup or overlay is left behind.
        dismissCallout();

        dismissOverlay();

        super.onDetachedFromWindow();
    }
// EVENT LISTENERS

    private class CalloutLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Dismiss the callout once its popup is no longer visible
            if (visibleCallout != null) {
                // Used as a getter: while the popup exists createPopup returns it unchanged.
                HintLayout hint = visibleCallout.createPopup(getContext());
                boolean showing = hint.getVisibility() == View.VISIBLE;
                if (!showing) {
                    // Removed before dismissing so this check does not run again for the same
                    // callout.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    dismissCallout();
                }
            }
        }
    };

    private class CalloutDismissListener implements HintDismissListener {

        @Override
        public void onHintDismissed() {
            // Fetched before visibleCallout is cleared, since it is reached through the callout.
            HintLayout hint = visibleCallout.createPopup(getContext());
            // Stop updating the callout view now that it is hidden
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

            // Clear the now old reference to the hidden callout.
            visibleCallout = null;

            // remove the view from the layout
            removeView(hint);
            // Detached so the HintLayout no longer calls back into this layer.
            hint.removeDismissListener(dismissListener);
        }
    };
}

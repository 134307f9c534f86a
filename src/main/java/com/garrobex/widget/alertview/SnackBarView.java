package com.garrobex.widget.alertview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Arrays;

/**
 * {@link AlertBaseView} for snack bars: every alert is drawn in the snackBarAppearance style, and
 * a sideways swipe dismisses it.
 */
public class SnackBarView extends AlertBaseView {

    private final GestureDetector swipeDetector;

    public SnackBarView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SnackBarView, 0, 0);
        applyStyle(a);
        a.recycle();

        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (isAlertShowing() && Math.abs(velocityX) > Math.abs(velocityY)) {
                    dismissAlert();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A snack bar has one look, so each predefined appearance gets the snack bar style.
     */
    @Override
    void applyStyle(TypedArray a) {
        Arrays.fill(defaultAppearances,
                a.getResourceId(R.styleable.SnackBarView_snackBarAppearance, AlertAppearance.SNACKBAR.getStyle()));
    }

    /**
     * Removes the showing alert, whose listeners hear DISMISSED.
     */
    public void dismissAlert() {
        clearAlert();
    }

    /**
     * The alert's own views take the touches first (its layout is clickable, so it receives the
     * whole gesture); the detector watches the same events for a swipe.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final boolean handled = super.dispatchTouchEvent(event);
        return swipeDetector.onTouchEvent(event) || handled;
    }
}

package com.garrobex.common.ui.actiondrawer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garrobex.widget.actiondrawer.DrawerLayout;

/**
 * ActionDrawerContainer is a view to contain a DrawerLayout. It listens to layout changes of
 * its parent and slides itself back into place when the parent's height changes.
 */
public class ActionDrawerContainer extends LinearLayout implements View.OnLayoutChangeListener {

    /**
     * Listener for visibility state changes of the action drawer.
     *
     * See: {@link #setVisibilityStateChangeListener(VisibilityStateChangeListener)}
     */
    public interface VisibilityStateChangeListener {
    }

    private ValueAnimator slideAnimator;
    private DrawerLayout actionDrawer;
    private boolean autoHide;
    private VisibilityStateChangeListener visibilityListener;

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animator is built with ofInt, so every animated value is an Integer.
                    ActionDrawerContainer.this.setTranslationY((Integer) animation
                            .getAnimatedValue());
                }
            };

    public ActionDrawerContainer(Context context) {
        this(context, null);
    }

    public ActionDrawerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionDrawerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ActionDrawerContainer(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called when a view has been added to the ActionDrawerContainer layout.
     * See {@link android.view.ViewGroup#onViewAdded(View)}
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof DrawerLayout) {
            // The most recently added DrawerLayout child is kept; other children are ignored.
            actionDrawer = (DrawerLayout) child;
        }
    }

    /**
     * Registers this view as a layout change listener of its parent.
     * See: {@link android.view.View#onAttachedToWindow()}.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent read here is the one the listener is removed from on detach, so the two stay
        // paired.
        View root = (View) getParent();
        if (root != null) {
            root.addOnLayoutChangeListener(this);
        }
    }

    /**
     * Removes this view from the layout change listeners of its parent.
     * See: {@link android.view.View#onDetachedFromWindow()}.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        View root = (View) getParent();
        if (root != null) {
            root.removeOnLayoutChangeListener(this);
        }
    }

    /**
     * Called when the layout of the parent has changed. If auto hiding is on and the parent's
     * height changed, the container is animated back to a translation of 0.
     * See: {@link android.view.View.OnLayoutChangeListener#onLayoutChange(View, int, int, int,
     * int, int, int, int, int)}.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        int containerHeight;
        int oldContainerHeight;

        // These are the parent's bounds, since the listener is registered on the parent. For
        // example, a parent whose bottom goes from 1200 to 800 with top 0 gives heights 1200 and
        // 800, which starts a slide.
        containerHeight = bottom - top;
        oldContainerHeight = oldBottom - oldTop;

        // A move that keeps the height, such as top 0 to 100 with bottom 800 to 900, returns here.
        if (!autoHide || containerHeight == oldContainerHeight) {
            return;
        }

        // Cancel the running slide before replacing it so two animators never set translationY at
        // once.
        if (slideAnimator != null && slideAnimator.isStarted()) {
            slideAnimator.cancel();
        }

        // The slide starts from the current offset, rounded because ofInt takes ints. For example,
        // -37.6 starts at -38 and reaches 0 after 200 ms.
        slideAnimator = ValueAnimator.ofInt(Math.round(this.getTranslationY()), 0);
        slideAnimator.setDuration(200);
        slideAnimator.addUpdateListener(animatorUpdateListener);
        slideAnimator.start();
    }

    /**
     * Sets the listener for visibility state changes of the
     * {@link com.garrobex.common.ui.actiondrawer.ActionDrawerContainer}.
     *
     * @param visibilityListener The listener that will be called when visibility of the drawer
     *                           changes.
     */
    public void setVisibilityStateChangeListener(
            VisibilityStateChangeListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
}

package com.garrobex.widget.peeklayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Holds the peek offset of a {@link PeekLayout}: how far the peek content is pulled into view.
 * Every change lays the layout out again and is reported to the {@link PeekLayout.PeekListener}.
 * Flings animate the offset to closed (0) or fully open (the peek content size).
 */
class PeekScroller {

    /**
     * The sizes and limits the scroller reads from its layout.
     */
    interface PeekScrollerCallbacks {
        int getPeekContentSize();

        int getSnapThreshold();

        int getMaxOverscrollDistance();

        int getMinFlingVelocity();
    }

    private final PeekLayout layout;
    private final PeekScrollerCallbacks callbacks;
    private PeekLayout.PeekListener peekListener;
    private int peekOffset;
    private ValueAnimator animator;

    PeekScroller(PeekLayout layout, PeekScrollerCallbacks callbacks) {
        this.layout = layout;
        this.callbacks = callbacks;
    }

    void setPeekListener(PeekLayout.PeekListener listener) {
        peekListener = listener;
    }

    int getPeekOffset() {
        return peekOffset;
    }

    boolean isPeeking() {
        return peekOffset > 0;
    }

    /**
     * Moves the peek to the given offset, lays the layout out again and tells the listener.
     */
    void setPeekOffset(int offset) {
        final int oldOffset = peekOffset;
        if (offset == oldOffset) {
            return;
        }
        peekOffset = offset;
        layout.requestLayout();

        if (peekListener != null) {
            final int size = callbacks.getPeekContentSize();
            peekListener.onPeekOffsetChanged(offset, size > 0 ? offset / (float) size : 0f,
                    oldOffset - offset);
            if (oldOffset == 0) {
                peekListener.onPeekShown();
            } else if (offset == 0) {
                peekListener.onPeekHidden();
            }
        }
    }

    /**
     * Stops a running fling, leaving the peek where it is; a new touch takes over from there.
     */
    void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Keeps an open peek within the layout after a layout pass that ended at the given bottom.
     */
    void updateLayoutBottom(int bottom) {
        final int max = Math.min(callbacks.getPeekContentSize(), bottom);
        if (peekOffset > max) {
            reset();
            setPeekOffset(Math.max(0, max));
        }
    }

    /**
     * Closes the peek.
     *
     * @param velocity the fling speed in pixels per second, 0 for a plain snap
     */
    void flingUp(float velocity) {
        animateTo(0, velocity, null);
    }

    /**
     * Opens the peek fully.
     *
     * @param velocity the fling speed in pixels per second, 0 for a plain snap
     */
    void flingDown(float velocity) {
        animateTo(callbacks.getPeekContentSize(), velocity, null);
    }

    /**
     * Turns a fling of the main content past its top into a pull of the peek: the peek is pulled
     * by at most the overscroll distance, then opens if that reached the snap threshold and closes
     * otherwise.
     *
     * @param velocity the fling velocity in pixels per second (negative going up)
     */
    void flingOverscroll(float velocity) {
        final float speed = Math.abs(velocity);
        if (speed < callbacks.getMinFlingVelocity()) {
            return;
        }
        final int size = callbacks.getPeekContentSize();
        final int pull = Math.min(size, peekOffset + callbacks.getMaxOverscrollDistance());
        final boolean opens = pull >= Math.min(callbacks.getSnapThreshold(), size);
        animateTo(pull, speed, new Runnable() {
            @Override
            public void run() {
                if (opens) {
                    flingDown(0);
                } else {
                    flingUp(0);
                }
            }
        });
    }

    private void animateTo(int target, float velocity, final Runnable then) {
        reset();
        final int distance = Math.abs(target - peekOffset);
        if (distance == 0) {
            if (then != null) {
                then.run();
            }
            return;
        }
        long duration = layout.getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (Math.abs(velocity) >= callbacks.getMinFlingVelocity()) {
            duration = Math.min(duration, Math.round(1000f * distance / Math.abs(velocity)));
        }
        final ValueAnimator fling = ValueAnimator.ofInt(peekOffset, target);
        fling.setDuration(duration);
        fling.setInterpolator(new DecelerateInterpolator());
        fling.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPeekOffset((Integer) animation.getAnimatedValue());
            }
        });
        fling.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == fling) {
                    animator = null;
                }
                if (!cancelled && then != null) {
                    then.run();
                }
            }
        });
        animator = fling;
        fling.start();
    }
}

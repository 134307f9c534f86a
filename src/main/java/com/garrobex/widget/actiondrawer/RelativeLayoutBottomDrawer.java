/*
 * Slides this drawer layout along the bottom edge of its parent: show moves its top to the
 * parent's height minus its own height, hide moves it down by its own height, and a vertical
 * scroll of more than 20 pixels picks one or the other. The shown and animating flags are shared
 * by the gesture callback, the animator listener and the parent's layout listener, so show and
 * hide start a new animation only when none is running. The layout listener is registered on the
 * parent when attached and removed when detached, and show and hide need a parent View to read its
 * height.
 */
package com.garrobex.widget.actiondrawer;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A {@link com.garrobex.widget.actiondrawer.DrawerLayout DrawerLayout} that slides in and out
 * at the bottom of its parent. Vertical scroll gestures show or hide it, and it follows changes
 * of the parent's height while shown.
 */
public class RelativeLayoutBottomDrawer extends DrawerLayout
        implements View.OnLayoutChangeListener {
    /**
     * True after show and false after hide; parent layout changes move the drawer only while it is
     * true.
     */
    private boolean shown;
    /**
     * Set when an animation starts and cleared on its end or cancel.
     */
    private boolean animating;

    private final GestureDetectorCompat gestureDetector;
    private final Animator.AnimatorListener animatorListener =
            new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                }

                @Override
                public void onAnimationStart(final Animator animator) {
                }
            };

    public RelativeLayoutBottomDrawer(Context context) {
        this(context, null);
    }

    public RelativeLayoutBottomDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayoutBottomDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RelativeLayoutBottomDrawer(final Context context, final AttributeSet attrs,
                                      final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        gestureDetector =
                new GestureDetectorCompat(context,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                                                    final float distanceX, final float distanceY) {
                                // The vertical move is truncated to whole pixels and must exceed
                                // both 20 and the horizontal move; for example distanceY -25 with
                                // distanceX 10 shows the drawer, since a negative distance means
                                // the touch moved down.
                                final int yMove = (int)Math.abs(distanceY);
                                final float xMove = Math.abs(distanceX);
                                if (yMove > xMove && yMove > 20) {
                                    if (distanceY < 0) {
                                        RelativeLayoutBottomDrawer.this.show();
                                    } else {
                                        RelativeLayoutBottomDrawer.this.hide();
                                    }
                                    return true;
                                }
                                return false;
                            }

                        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final View parent = ((View)getParent());
        if (parent != null) {
            parent.addOnLayoutChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final View parent = ((View)getParent());
        if (parent != null) {
            parent.removeOnLayoutChangeListener(this);
        }
    }

    /**
     * Callers pass touch events here; an event not consumed as a vertical scroll that lies above
     * this view's top closes an open drawer.
     */
    public void handleTouch(final MotionEvent event) {
        final boolean consumed = gestureDetector.onTouchEvent(event);
        if (!consumed) {
            if (event.getY() < getY() && isDrawerOpen()) {
                closeDrawer();
            }
        }
    }

    public void hide() {
        shown = false;
        // Animates only while the drawer's top is still above the parent's bottom; the view stays
        // visible after sliding out.
        final int parentHeightOffset = ((View)getParent()).getHeight();
        if (!animating && getY() < parentHeightOffset) {
            animate().yBy(getHeight()).setDuration(200).setListener(
                    animatorListener).start();
            animating = true;
        }
    }

    public void show() {
        showInternal(false);
    }

    /**
     * With immediate set, the drawer jumps to its end position without animating, and like the
     * animated path only when its top is at or below the parent's bottom. For example, parent
     * height 1000 and drawer height 200 give endY 800. It is made visible in every case.
     */
    public void showInternal(final boolean immediate) {
        shown = true;
        final int parentHeightOffset = ((View)getParent()).getHeight();
        final int endY = parentHeightOffset - this.getHeight();
        if (immediate && getY() >= parentHeightOffset) {
            clearAnimation();
            setY(endY);
        } else if (!animating && getY() >= parentHeightOffset) {
            animate().y(endY).setDuration(200).setListener(animatorListener).start();
            animating = true;
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onLayoutChange(final View v, final int left, final int top, final int right,
                               final int bottom, final int oldLeft,
                               final int oldTop, final int oldRight, final int oldBottom) {
        // Reacts only while shown and when the parent's height changed, and starts even if another
        // animation is running, so that the bottom edges stay aligned; a parent growing to 1200
        // with a 200-pixel drawer moves it to 1000.
        if (!shown || bottom - top == oldBottom - oldTop) {
            return;
        }
        animate().y(v.getHeight() - getHeight()).setDuration(200).setListener(animatorListener)
                .start();
        animating = true;
    }

}

/*
 * Shifts its children sideways to follow a horizontal finger swipe and paints a coloured strip,
 * icon and optional label in the space they uncover. When the finger lifts, it either springs back
 * or slides the row off and reports the result to a SwipeListener. A GestureDetector feeds
 * onScroll and onFling, which set offset, dragDelta, dragging and flingVelocity. onTouchEvent
 * reads those on ACTION_UP or ACTION_CANCEL and picks finishSwipe or animateSwipeAway.
 * animateOffset moves offset through a ValueAnimator; a slide that stops away from zero runs a
 * grow stage and posts a SettleRunnable to mHandler, which reports activation. onLayout places
 * every child at offset, so each offset change only needs requestLayout.
 */
package com.garrobex.common.ui.bblist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.list.selection.Selectable;

import java.lang.ref.WeakReference;

/**
 * Layout view capable of handling left / right finger swipes.
 * Can be used as a parent view of a list view item to have that item
 * respond to swipes.  Relies on a SwipeListener and an externally provided
 * swipe item for context.
 */
public class SwipeLayout extends ActivatedStateLayout implements Selectable {

    /**
     * Horizontal shift in pixels applied to every child in onLayout: negative when swiped left,
     * positive when swiped right, zero at rest.
     */
    private int offset;
    /**
     * Parent captured on the first recognised drag, so its touch interception can be switched off
     * and back on; held weakly so this view does not keep the parent alive.
     */
    private WeakReference<ViewParent> parentRef;

    Context mContext;

    // runnables
    Handler mHandler;

    // dependencies
    Object swipeItem;
    /**
     * Receives every swipe callback; onTouchEvent ignores touches while it is null, but
     * getSwipeAction and the animation callbacks call it directly, so it must be set before those
     * run.
     */
    SwipeListener listener;

    // cache
    private float density;
    /**
     * Scaled touch slop in pixels: horizontal raw movement below this does not start a drag.
     */
    private int touchSlop;

    // configuration
    private int activateDuration;
    /**
     * Durations in ms read from integer resources in init: activateDuration for a swipe-away with
     * no fling velocity, cancelDuration for sliding back to zero, resetDuration for animateColor,
     * colorDuration for colour changes at the activation threshold, and growDuration with
     * growDelay for the icon grow stage.
     */
    private int cancelDuration;
    private int resetDuration;
    private int colorDuration;
    private int growDuration;
    private int growDelay;
    /**
     * Colours are ARGB ints; inactiveColor starts at 0, which is fully transparent, unless the
     * layout attribute overrides it.
     */
    private int inactiveColor;
    private int leftColor;
    private int rightColor;
    private int inactiveIconColor;
    private int overlayColor;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private PorterDuffColorFilter inactiveIconFilter;
    /**
     * When true, a cancelled slide animation still fires onSwipeRightEnd or onSwipeLeftEnd.
     */
    private boolean performActionOnCancel;

    // drag state
    private float flingVelocity;
    /**
     * Raw X distance at the moment the drag was recognised; its sign fixes the direction for the
     * rest of the gesture and for animateSwipeAway.
     */
    private float dragDelta;
    /**
     * True from the first onScroll past touch slop until finishSwipe or animateSwipeAway clears
     * it.
     */
    private boolean dragging;

    // animation state
    private float growFraction;
    /**
     * Set by animateSwipeAway and cleared only when the row gets back to offset zero or is closed
     * without animation, so after a completed swipe-away, drags and flings are ignored until the
     * row is closed.
     */
    private boolean animating;
    private GestureDetector gestureDetector;
    /**
     * Holds whichever animator owns the current slide or grow stage; the listeners compare against
     * it to ignore animators that were replaced or cancelled.
     */
    private ValueAnimator offsetAnimator;
    /**
     * Created once in init and restarted with new endpoints by startIntAnimator.
     */
    private ValueAnimator leftColorAnimator;
    private ValueAnimator rightColorAnimator;
    private ValueAnimator iconColorAnimator;

    // swipe paints
    private Paint leftPaint;
    private Paint rightPaint;
    private Paint iconPaint;

    /**
     * Action reported by the listener for the current item; while it is set and offset is zero,
     * dispatchDraw fills the whole row with its colour.
     */
    private SwipeAction swipeAction;
    /**
     * Set when the configuration changes mid-animation; the next dispatchDraw consumes it through
     * snapOffset instead of painting.
     */
    private boolean resetPending;

    /**
     * Package-visible switches read in onScroll: rightSwipeEnabled gates drags that start leftward
     * and leftSwipeEnabled gates drags that start rightward.
     */
    boolean rightSwipeEnabled = true;
    boolean leftSwipeEnabled = true;

    /**
     * Every constructor delegates to init with whatever attributes it has; without an AttributeSet
     * no icons are loaded, so onScroll pins offset to zero in both directions.
     */
    public SwipeLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle, int defRes) {
        super(context, attrs, defStyle, defRes);
        init(context, attrs, defStyle, defRes);
    }

    /**
     * After a configuration change the item's action is resolved again; with none the swipe is
     * cleared at once, and a running animation is flagged so the next draw snaps offset to its end
     * position.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Looking up the action re-installs it; without one, clear the swipe.
        if (getSwipeAction() == null) {
            finishSwipe(false, 0f);
        }
        resetPending = animating;
    }

    /**
     * Looks up the swipe action for the current item and installs it.
     * @return the swipe action, or null if there is none
     */
    public SwipeAction getSwipeAction() {
        // Installing the action fires the listener's start callback and possibly its changed
        // callback, so this getter has side effects on every call.
        SwipeAction newAction = listener.findSwipeAction(swipeItem);
        setSwipeActionInProgress(newAction);

        return newAction;
    }

    public boolean isSwipedLeft() {
        return offset < 0;
    }

    /**
     * Updates the swipe action, notifies the listener and invalidates to redraw the view.
     */
    public void setSwipeActionInProgress(SwipeAction swipeAction) {
        // The previous id is captured before overwriting so the change callback can name the
        // action being replaced.
        String oldId = null;
        if (this.swipeAction != null) {
            oldId = this.swipeAction.actionId;
        }
        this.swipeAction = swipeAction;
        // Fires only when an action with an id is replaced by none or by one with a different id;
        // reinstalling the same id skips it, although the start callback below still fires.
        if (oldId != null && (this.swipeAction == null || !oldId.equals(this.swipeAction.actionId))) {
            listener.onSwipeActionChanged(oldId, true);
        }

        // The side flag chooses which start callback fires; a null action fires neither.
        if (this.swipeAction != null) {
            if (this.swipeAction.rightSide) {
                listener.onSwipeRightStart(this, swipeItem);
            } else {
                listener.onSwipeLeftStart(this, swipeItem);
            }
        }

        invalidate();
    }

    private boolean hasSwipeAction() {
        return swipeAction != null;
    }

    public boolean hasSwipeLabel() {
        return hasSwipeAction() && swipeAction.showLabel;
    }

    /**
     * Touchpad events are never taken. For other sources the detector decides, so once onScroll or
     * onFling returns true the gesture is taken from the children and later events go to
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if ( event.getSource() == InputDevice.SOURCE_TOUCHPAD) {
            return false;
        } else {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Returns the row to offset zero. A running animator is cancelled first, and its cancel
     * handler posts a SettleRunnable. With animate, colours are left to animateOffset; without it,
     * the offset, paints and icon filter are reset at once.
     */
    private void closeSwipe(boolean animate, float velocity) {
        if (offsetAnimator != null && offsetAnimator.isStarted()) {
            offsetAnimator.cancel();
        }

        if (animate) {
            animateOffset(offset, 0, velocity, cancelDuration);
        } else {
            this.animating = false;
            this.offset = 0;
            animateColor(leftColorAnimator, leftPaint, inactiveColor, animate);
            animateColor(rightColorAnimator, rightPaint, inactiveColor, animate);
            animateColor(iconColorAnimator, iconPaint, inactiveIconColor, animate);
            iconPaint.setColorFilter(getInactiveIconColorFilter());
        }

        requestLayout();
    }

    /**
     * Ends a gesture that did not activate: drag state is reset before closeSwipe, and
     * onSwipeCleared is reported right away, before any return animation finishes.
     */
    private void finishSwipe(boolean animate, float velocity) {
        flingVelocity = 0;
        dragging = false;

        closeSwipe(animate, velocity);

        listener.onSwipeCleared(swipeItem);
    }


    /**
     * Animates the swipe item completely out of the view and eventually
     * runs the swipe action flow.
     * Does nothing if the view has not been swiped yet.
     * @param velocity may be 0 to use default swipe duration.
     */
    public void animateSwipeAway(float velocity) {
        // Marks animating first so onScroll and onFling stop reacting; with offset zero there is
        // nothing to slide, so the flag is dropped again.
        animating = true;
        dragging = false;
        flingVelocity = 0;

        if (offset == 0) {
            animating = false;
            offsetAnimator = null;
            return;
        }

        // Direction comes from dragDelta, the sign at drag start, not from the current offset; the
        // target is a full measured width so the children end up entirely outside the view.
        if (dragDelta < 0) {
            // left swipe
            animateOffset(offset, -getMeasuredWidth(), velocity, activateDuration);
        } else {
            // right swipe
            animateOffset(offset, getMeasuredWidth(),velocity, activateDuration);
        }

        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getSource() == InputDevice.SOURCE_TOUCHPAD) {
            return false;
        }

        if (listener == null) {
            return false;
        }
        else {
            // Fed on every event so onScroll and onFling update offset and flingVelocity before
            // the release is judged below.
            gestureDetector.onTouchEvent(event);

            // On release a recorded fling wins over position. With width 900 the threshold is 300,
            // so letting go at -250 springs back and at -320 slides away. A fling of -5000 px/s at
            // offset -100 slides away, while +5000 px/s at the same offset cancels.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (dragging) {
                    if (flingVelocity != 0f) {
                        // Fling against the existing swipe cancels it
                        if ((flingVelocity < 0f && offset > 0) || (flingVelocity > 0f && offset < 0)) {
                            finishSwipe(true, flingVelocity);
                        } else {
                            // Finish swipe
                            animateSwipeAway(flingVelocity);
                        }
                    }
                    else if (Math.abs(offset) < getMinimumActivationDistance()) {
                        finishSwipe(true, 0);
                    } else {
                        animateSwipeAway(0);
                    }
                }
                // Whatever the outcome, the parent may intercept touches again.
                if(parentRef != null) {
                    ViewParent parent = parentRef.get();
                    if(parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            // Let the parent intercept again when the gesture is cancelled.
            if( event.getActionMasked() == MotionEvent.ACTION_CANCEL){
                // A cancelled drag is closed at once with no animation; the velocity argument has
                // no effect on this path because closeSwipe uses it only when animating.
                if (dragging) {
                    if (flingVelocity != 0f)
                        finishSwipe(false, flingVelocity);
                    else
                        finishSwipe(false, 0);
                }
                if(parentRef != null) {
                    ViewParent parent = parentRef.get();
                    if(parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }

            // Every event is consumed while a listener is set, so this view keeps receiving the
            // rest of the gesture.
            return true;
        }
    }

    /**
     * Slides offset from start to finish; a non-zero end then runs a grow stage and posts a
     * SettleRunnable. Colours are updated up front for whatever threshold crossing the slide will
     * make.
     */
    private void animateOffset(int start, int finish, float velocity, int maxDuration) {
        updateColorsForOffset(start, finish);

        // A running animator keeps running; only the field is replaced, so its later end callback
        // returns early at the identity check below.
        if (offsetAnimator != null && offsetAnimator.isStarted()) {
            Logger.debug("SwipeLayout", "Another animation Running");
        }

        offsetAnimator = ValueAnimator.ofInt(start, finish);

        // Calculate duration of animation based on fling velocity
        if (Math.abs(velocity) > 0) {
            // Duration comes from the distance still to travel at the fling speed, doubled to suit
            // the decelerating curve. For example, width 1080, offset 300 and 4000 px/s give 2 *
            // 780 / 4000 = 0.39 s, so 390 ms. A nonzero velocity ignores maxDuration.
            float seconds = 2 * Math.abs(finish - start) / Math.abs(velocity);
            offsetAnimator.setDuration((int)(1000 * seconds));
            offsetAnimator.setInterpolator(new DecelerateInterpolator());
        } else {
            // Without a velocity the fixed duration and the default interpolator are used.
            offsetAnimator.setDuration(maxDuration);
        }

        // Each frame writes offset and requests layout, because onLayout is where the children
        // actually move.
        offsetAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                SwipeLayout.this.offset = (int) animator.getAnimatedValue();
                requestLayout();
            }
        });

        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                // Skips an animator that is no longer current. The cancel handler nulls
                // offsetAnimator first, so the end callback that follows a cancel also stops here.
                if (offsetAnimator != animator) {
                    return;
                }

                // Back at zero the swipe is over, and drags are accepted again.
                if (SwipeLayout.this.offset == 0) {
                    SwipeLayout.this.animating = false;
                    offsetAnimator = null;
                } else {
                    if (SwipeLayout.this.offset > 0) {
                        listener.onSwipeRightEnd(SwipeLayout.this, swipeItem);
                    } else {
                        listener.onSwipeLeftEnd(SwipeLayout.this, swipeItem);
                    }
                    // Grow stage: after growDelay, growFraction runs from 0.25 to 1, which
                    // drawIcon turns into a 1x to 4x fading copy of the icon.
                    offsetAnimator = ValueAnimator.ofFloat(.25f,1f);
                    offsetAnimator.setStartDelay(growDelay);
                    offsetAnimator.setDuration(growDuration);
                    offsetAnimator.addUpdateListener(new AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            growFraction = (float)animator.getAnimatedValue();
                            invalidate();
                        }
                    });
                    offsetAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (offsetAnimator != animator) {
                                return;
                            }
                            // Activation is posted, so listener code runs after this animation
                            // callback returns; the runnable keeps the offset read now to choose
                            // the side.
                            mHandler.post(new SettleRunnable(
                                    SwipeLayout.this,
                                    listener,
                                    SwipeLayout.this.swipeItem,
                                    SwipeLayout.this.offset));
                            growFraction = 0;
                            offsetAnimator = null;
                            invalidate();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            // A cancelled grow stage still reports activation but skips the final
                            // invalidate.
                            mHandler.post(new SettleRunnable(
                                    SwipeLayout.this,
                                    listener,
                                    SwipeLayout.this.swipeItem,
                                    SwipeLayout.this.offset));
                            growFraction = 0;
                            offsetAnimator = null;
                        }
                    });
                    offsetAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // On cancel of the slide stage, end callbacks fire only with
                // performActionOnCancel; offset zero counts as left here.
                if (performActionOnCancel) {
                    if (SwipeLayout.this.offset > 0) {
                        listener.onSwipeRightEnd(SwipeLayout.this, swipeItem);
                    } else {
                        listener.onSwipeLeftEnd(SwipeLayout.this, swipeItem);
                    }
                }
                // Activation is posted on every cancel of the slide stage, whatever offset was
                // reached, including cancels made by closeSwipe.
                mHandler.post(new SettleRunnable(SwipeLayout.this, listener, SwipeLayout.this.swipeItem, SwipeLayout.this.offset));
                offsetAnimator = null;
            }
        });

        offsetAnimator.start();
    }

    /**
     * Sizes the view to its largest visible child, at least the suggested minimum, resolved
     * against the parent's specs; children overlap instead of stacking.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int height = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                width = Math.max(width, view.getMeasuredWidth());
                height = Math.max(height, view.getMeasuredHeight());
            }
        }

        // Respect the suggested minimum size
        height = Math.max(height, getSuggestedMinimumHeight());
        width = Math.max(width, getSuggestedMinimumWidth());

        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                // Every child gets its left edge at offset and its top at zero; this view's
                // padding is not applied.
                view.layout(offset, 0, offset + view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        }
    }

    /**
     * The swipe background is drawn after the children, so at offset zero the action fill covers
     * them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // A configuration change during an animation is resolved by snapping, and painting waits
        // for the pass that snapOffset requests.
        if (resetPending && animating) {
            snapOffset();
            return;
        }

        // 8 dp in pixels; it moves the strip's edges by that amount.
        float cornerSize = 8 * density;

        int paddingTop = 0;
        int paddingBottom = 0;

        // We need to compute padding based on children but
        // we need to be ready for swipe children to be added instead
        // of Android normal list item children.
        if(getChildCount() != 0) {
            // The strip's vertical extent follows the first child's padding and, for a
            // LinearLayout, its first child's vertical margins; that LinearLayout must have a
            // child whose params are MarginLayoutParams for the cast to hold.
            View contentItem = getChildAt(0);
            paddingTop = contentItem.getPaddingTop();
            paddingBottom = contentItem.getPaddingBottom();
            // assuming standard android list item is linear and then text and subtext linear.
            if (contentItem instanceof LinearLayout) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((LinearLayout) contentItem).getChildAt(0).getLayoutParams();
                paddingTop += params.topMargin;
                paddingBottom += params.bottomMargin;
            }
        }

        // Signed corner size: negative when swiped left, so the strip's right edge pulls in from
        // the view's right edge.
        float rightCornerSize = (isSwipedLeft() ? -1 : 1) * cornerSize;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight() - paddingBottom;
        if (isSwipedLeft()) {
            // Example at density 2 (corner 16) and width 1080: at offset -300 leftCorner is -16,
            // so the strip spans 764 to 1064. Once 16 px or less of the child remain, leftCorner
            // flips to +16.
            float leftCorner = (width + offset > cornerSize) ? rightCornerSize : rightCornerSize * -1;

            canvas.drawRect(
                    width + offset + leftCorner,
                    paddingTop,
                    width + rightCornerSize,
                    height,
                    rightPaint);

            if (rightIcon != null) {
                // Icon and label use the area uncovered on the right, from the child's right edge
                // to the view's edge.
                drawIcon(canvas, rightIcon, width + offset, 0, width, height, false);
            }

            if (this.hasSwipeLabel()) {
                drawLabel(canvas, width + offset, paddingTop, width, height);
            }
        } else if (offset > 0) {
            // Mirror of the left case: with corner 16 and offset 300 in a 1080 view, the strip
            // runs from 16 to 316.
            float rightCorner = (width - offset > cornerSize) ? cornerSize : cornerSize * -1;
            canvas.drawRect(
                    rightCornerSize,
                    paddingTop,
                    offset + rightCorner,
                    height,
                    leftPaint);

            if (leftIcon != null) {
                drawIcon(canvas, leftIcon, 0, 0, offset, height, true);
            }

            if (this.hasSwipeLabel()) {
                drawLabel(canvas, 0, 0, offset, height);
            }
        } else if (offset == 0 && hasSwipeAction()) {
            // Not swiped yet: fill the whole row with the action's color and icon.
            boolean rightSide = swipeAction.rightSide;
            // Colour and icon come from the action's side, not from offset: rightSide pairs
            // rightColor with leftIcon, otherwise leftColor is paired with rightIcon.
            Paint actionPaint = new Paint();
            actionPaint.setColor(rightSide ? rightColor : leftColor);
            Bitmap icon = rightSide ? leftIcon : rightIcon;
            canvas.drawRect(0, paddingTop, width, height, actionPaint);

            if (icon != null) {
                drawIcon(canvas, icon, 0, 0, width, height, true);
            }

            if (this.hasSwipeLabel()) {
                drawLabel(canvas, 0, paddingTop, width, height);
            }
        }
    }

    /**
     * Moves a part-done swipe to its end state after a configuration change, using the parent's
     * height as the threshold. With a parent 120 px tall and 1080 px wide, offset 150 becomes
     * 1080, -150 becomes -1080 and 60 is kept; without a captured parent nothing moves.
     */
    private void snapOffset() {
        if(parentRef != null) {
            View parent = (View)parentRef.get();
            int menuButtonWidth = parent.getHeight();
            int parentWidth = parent.getWidth();
            if(offset >= menuButtonWidth) {
                offset = parentWidth;
            } else if(offset <= -menuButtonWidth) {
                offset = -parentWidth;
            }
        }

        resetPending = false;
        requestLayout();
        invalidate();
    }

    private void init(Context context, AttributeSet attr, int defStyle, int defStyleRes) {
        this.mContext = context;
        // Layout direction decides how the left and right colour resources and icon attributes map
        // onto the fields; the two branches below swap them.
        boolean rtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        this.density = context.getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Initialize durations
        activateDuration = getResources().getInteger(CommonUiResources.IntegerRes.commonui_app_default_activate_animation_time);
        cancelDuration = getResources().getInteger(CommonUiResources.IntegerRes.commonui_app_default_cancel_animation_time);
        resetDuration = getResources().getInteger(CommonUiResources.IntegerRes.commonui_app_default_reset_animation_time);
        colorDuration = getResources().getInteger(CommonUiResources.IntegerRes.commonui_app_default_color_animation_time);
        growDuration = getResources().getInteger(CommonUiResources.IntegerRes.commonui_app_default_grow_animation_time);
        growDelay = getResources().getInteger(CommonUiResources.IntegerRes.commonui_app_default_grow_animation_delay_time);

        // Initialize colors
        inactiveColor = 0;
        if (rtl) {
            leftColor = getResources().getColor(CommonUiResources.ColorRes.commonui_app_default_left_color);
            rightColor = getResources().getColor(CommonUiResources.ColorRes.commonui_app_default_right_color);
        } else {
            rightColor = getResources().getColor(CommonUiResources.ColorRes.commonui_app_default_left_color);
            leftColor = getResources().getColor(CommonUiResources.ColorRes.commonui_app_default_right_color);
        }


        // Icon tint comes from the theme attribute when that resolves to non-zero data, otherwise
        // from a colour resource.
        TypedValue color = new TypedValue();
        context.getTheme().resolveAttribute(CommonUiResources.AttrRes.commonui_actionDrawer_iconTintColor, color, true);
        if(color.data != 0) {
            inactiveIconColor = color.data;
        } else {
            inactiveIconColor = getResources().getColor(CommonUiResources.ColorRes.commonui_app_default_overlay_inactive_color);
        }
        overlayColor = getResources().getColor(CommonUiResources.ColorRes.commonui_app_default_overlay_color);

        // Attributes are read only when an AttributeSet was given; otherwise both icons stay null.
        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, CommonUiResources.Styleable.commonui_SwipeLayout, defStyle, defStyleRes);
            if (a != null) {
                int left = a.getResourceId( CommonUiResources.Styleable.commonui_SwipeLayout_commonui_bblSwipeLeftIcon, 0);
                int right = a.getResourceId( CommonUiResources.Styleable.commonui_SwipeLayout_commonui_bblSwipeRightIcon, 0);
                inactiveColor = a.getColor(CommonUiResources.Styleable.commonui_SwipeLayout_commonui_bblSwipeInactiveColor, inactiveColor);
                // In RTL the left icon attribute fills rightIcon and the right one fills leftIcon,
                // while colour attributes keep their names; in LTR the colour attributes are
                // swapped instead and the icons keep their names.
                if (rtl) {
                    leftColor = a.getColor(CommonUiResources.Styleable.commonui_SwipeLayout_commonui_bblSwipeLeftColor, leftColor);
                    rightColor = a.getColor(CommonUiResources.Styleable.commonui_SwipeLayout_commonui_bblSwipeRightColor, rightColor);
                    rightIcon = BitmapFactory.decodeResource(getResources(), left);
                    leftIcon = BitmapFactory.decodeResource(getResources(), right);
                } else {
                    rightColor = a.getColor(CommonUiResources.Styleable.commonui_SwipeLayout_commonui_bblSwipeLeftColor, rightColor);
                    leftColor = a.getColor(CommonUiResources.Styleable.commonui_SwipeLayout_commonui_bblSwipeRightColor, leftColor);
                    leftIcon = BitmapFactory.decodeResource(getResources(), left);
                    rightIcon = BitmapFactory.decodeResource(getResources(), right);
                }
                a.recycle();
            }
        }

        // Initialize gesture detector
        gestureDetector = new GestureDetector(
            context,
            new GestureDetector.SimpleOnGestureListener() {
                // A fling is recorded only during a horizontal drag already in progress, with
                // horizontal speed of at least 4000 px/s; onTouchEvent reads the value on release.
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                    if (animating) {
                        return false;
                    }

                    if (!dragging) { // let's not interfere with vertical swipe
                        return false;
                    }

                    // Mostly vertical flings are left to the parent's scrolling.
                    if (Math.abs(vy) > Math.abs(vx)) {
                        return false;
                    }

                    if (Math.abs(vx) < 4000f) { //only perform if we are swiping more than 4000p/s
                        return false;
                    }

                    flingVelocity = vx;
                    return true;
                }

                // Turns horizontal movement into offset while no swipe animation is running.
                @Override
                public boolean onScroll(MotionEvent down, MotionEvent move, float vx, float vy) {
                    if (animating) {
                        return false;
                    }

                    // Until the finger has moved touchSlop pixels horizontally the scroll is not
                    // claimed, which leaves vertical scrolling to the parent.
                    if (!dragging && Math.abs(move.getRawX() - down.getRawX()) < touchSlop) {
                        return false;
                    }

                    // First recognised move: block parent interception, fix the direction in
                    // dragDelta and report the start.
                    if (!dragging) {
                        // Request that parent views not attempt to scroll vertically.
                        if (SwipeLayout.this.parentRef == null) {
                            ViewParent parent = SwipeLayout.this.getParent();
                            if(parent != null) {
                                SwipeLayout.this.parentRef = new WeakReference<>(parent);
                                SwipeLayout.this.parentRef.get().requestDisallowInterceptTouchEvent(true);
                            }
                        } else {
                            // Reuses the parent captured by an earlier gesture.
                            SwipeLayout.this.parentRef.get().requestDisallowInterceptTouchEvent(true);
                        }

                        // First time this touch has been registered as a left/right swipe
                        // Inform the callback listener of the swipe
                        dragDelta = move.getRawX() - down.getRawX();
                        dragging = true;

                        if (dragDelta < 0) {
                            listener.onSwipeLeftStart(SwipeLayout.this, swipeItem);
                        } else {
                            listener.onSwipeRightStart(SwipeLayout.this, swipeItem);
                        }
                    }

                    int lastOffset = offset;
                    // Offset is the whole raw distance since the down event, so it replaces the
                    // previous value rather than adding to it.
                    offset = (int)(move.getRawX() - down.getRawX());

                    // Only allow swiping in enabled directions that have an icon
                    if (dragDelta < 0 && (!rightSwipeEnabled || offset > 0 || rightIcon == null)) {
                        offset = 0;
                    }

                    // The direction stays locked for the gesture: crossing back past the start, a
                    // disabled direction or a missing icon pins offset at zero. For example, after
                    // starting left, moving to +40 px gives offset 0.
                    if (dragDelta > 0 && (!leftSwipeEnabled || offset < 0 || leftIcon == null)) {
                        offset = 0;
                    }

                    // Colour changes depend on whether this step crossed the activation threshold.
                    updateColorsForOffset(lastOffset, offset);
                    requestLayout();
                    return true;
                }
            }
        );

        // Initialize paints and color animators
        leftPaint = new Paint();
        // Paints start inactive; the ARGB animators get placeholder endpoints here and real ones
        // from startIntAnimator.
        leftPaint.setColor(inactiveColor);
        leftColorAnimator = ValueAnimator.ofArgb(0, 0);
        leftColorAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                leftPaint.setColor((Integer) animation.getAnimatedValue());
                invalidate();
            }
        });

        rightPaint = new Paint();
        rightPaint.setColor(inactiveColor);
        rightColorAnimator = ValueAnimator.ofArgb(0, 0);
        rightColorAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                rightPaint.setColor((Integer) anim.getAnimatedValue());
                invalidate();
            }
        });

        iconPaint = new Paint();
        iconPaint.setColorFilter(getInactiveIconColorFilter());
        iconColorAnimator = ValueAnimator.ofArgb(0, 0);
        iconColorAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                // The animated colour is applied as an SRC_IN filter, which tints the bitmap's
                // opaque pixels.
                iconPaint.setColorFilter(
                    new PorterDuffColorFilter((Integer) anim.getAnimatedValue(),
                    PorterDuff.Mode.SRC_IN)
                );
                invalidate();
            }
        });

        // Bound to the looper of the thread running the constructor; SettleRunnable instances are
        // posted to it.
        mHandler = new Handler();

    }

    /**
     * Restarts a reused animator with new endpoints; a run in progress is cancelled first so the
     * new one starts from the given start value.
     */
    private void startIntAnimator(ValueAnimator a, int start, int end, int duration) {
        if (a.isStarted()) a.cancel();
        a.setIntValues(start, end);
        a.setDuration(duration);
        a.start();
    }

    /**
     * Sets a paint's colour either by animating from its current colour over resetDuration or at
     * once.
     */
    private void animateColor(ValueAnimator a, Paint p, int color, boolean animate) {
        if (a.isStarted()) {
            a.cancel();
        }

        if (animate) {
            startIntAnimator(a, p.getColor(), color, resetDuration);
        } else {
            p.setColor(color);
        }
    }

    /**
     * Starts colour animations only when a move crosses a third of the width in either direction.
     * With width 900 (threshold 300), -250 to -320 takes the start-left branch, -320 to -280 the
     * stop-left branch, and 100 to 200 none. A jump from -400 to 400 matches only stop-left, since
     * the branches are tried in order.
     */
    private void updateColorsForOffset(int start, int finish) {
        // Check left navigation, then right navigation
        int offsetNeeded = getMinimumActivationDistance();
        if (start >= -offsetNeeded && finish < -offsetNeeded) {
            // Start swiping left
            startIntAnimator(rightColorAnimator, rightPaint.getColor(), leftColor, this.colorDuration);
            startIntAnimator(iconColorAnimator, iconPaint.getColor(), overlayColor, this.colorDuration);
        } else if (start <= -offsetNeeded && finish > -offsetNeeded) {
            // Stop swiping left
            startIntAnimator(rightColorAnimator, rightPaint.getColor(), inactiveColor, this.colorDuration);
            startIntAnimator(iconColorAnimator, iconPaint.getColor(), inactiveIconColor, this.colorDuration);
        } else if (start <= offsetNeeded && finish > offsetNeeded) {
            //  Start swiping right
            startIntAnimator(leftColorAnimator, leftPaint.getColor(), rightColor, this.colorDuration);
            startIntAnimator(iconColorAnimator, iconPaint.getColor(), overlayColor, this.colorDuration);
        } else if (start >= offsetNeeded && finish < offsetNeeded) {
            //  Stop swiping right
            startIntAnimator(leftColorAnimator, leftPaint.getColor(), inactiveColor, this.colorDuration);
            startIntAnimator(iconColorAnimator, iconPaint.getColor(), inactiveIconColor, this.colorDuration);
        }
    }

    private Paint makeFadePaint(float scale) {
        // Alpha falls as scale grows: 0.25 gives 191 and 1 gives 0, so the grown copy fades out as
        // growFraction reaches 1.
        int alpha = (int)((1f - scale) * 255f);
        Paint p = new Paint();
        p.setAlpha(alpha);
        return p;
    }

    private PorterDuffColorFilter getInactiveIconColorFilter() {
        if (inactiveIconFilter == null) {
            inactiveIconFilter = new PorterDuffColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        return inactiveIconFilter;
    }

    /**
     * Clips the canvas to the box and draws the icon vertically centred: at an edge when the box
     * is narrow, centred otherwise, plus a growing, fading copy while growFraction is non-zero.
     */
    private void drawIcon(Canvas canvas, Bitmap icon, int left, int top, int right, int bottom, boolean fromLeft) {
        final float iconPadding = 32 * density; // pixels
        canvas.clipRect(left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;

        // Find Y value so that the icon is centered vertically
        int y = (height - icon.getHeight()) / 2;

        // Example at density 2 with a 48 px icon: padding is 64 px, so boxes narrower than 176 px
        // place the icon 64 px from the edge that fromLeft picks.
        if (width < icon.getWidth() + (2 * iconPadding)) {
            // Not enough room to center: place the icon next to the edge.
            float x = fromLeft ? (left + iconPadding) : (right - iconPadding - icon.getWidth());
            canvas.drawBitmap(icon, x, top + y, iconPaint);
        } else {
            // Center icon if we have space to fill up
            float x = left + (width - icon.getWidth()) / 2;
            canvas.drawBitmap(icon, x, top + y, iconPaint);
            if (growFraction > 0) {
                // growFraction from 0.25 to 1 becomes a scale of 1 to 4 times the bitmap size,
                // drawn into a rect centred at half the box's width and height.
                float iconScale = growFraction * 4;
                int w = (int) (icon.getWidth() * iconScale);
                int h = (int) (icon.getHeight() * iconScale);
                int centerX = width / 2;
                int centerY = height / 2;
                int wStep = w / 2;
                int hStep = h / 2;
                canvas.drawBitmap(icon, null,
                        new Rect(centerX - wStep, centerY - hStep,
                                centerX + wStep, centerY + hStep),
                        makeFadePaint(growFraction));
            }
        }
    }

    /**
     * Draws the action label in white bold 16 dp text, right-aligned 32 dp from the box's right
     * edge and centred vertically; nothing is drawn for a null action or an empty label.
     */
    private void drawLabel(Canvas canvas, int left, int top, int right, int bottom) {
        if (swipeAction == null || TextUtils.isEmpty(swipeAction.label)) {
            return;
        }

        String label = swipeAction.label;
        final float iconPadding = 32 * density; // pixels

        canvas.clipRect(left, top, right, bottom);

        Paint labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        labelPaint.setTextSize(16 * density);

        Rect bounds = new Rect();
        labelPaint.getTextBounds(label, 0, label.length(), bounds);

        // Find Y value so that the label is centered vertically
        int height = bottom - top - bounds.height();
        // Example: top 0, bottom 120 and text 30 px tall give height 90, y 45 and a baseline at
        // 75; the int division drops half a pixel on odd heights.
        float y = height / 2 + top;
        float x = right - (iconPadding + bounds.width());

        canvas.drawText(label, x, y + bounds.height(), labelPaint);
    }

    /**
     * A third of the measured width, so 300 px for a 900 px row; used both for release decisions
     * and for colour changes.
     */
    private int getMinimumActivationDistance() {
        return getMeasuredWidth() / 3;
    }

    public void setPerformActionOnCancel(boolean value) {
        this.performActionOnCancel = value;
    }


    /**
     * Callback base with empty defaults, so subclasses override only what they need. A completed
     * swipe reports a start when the drag is recognised, an end when the slide stops away from
     * zero, then an activation from the posted SettleRunnable; a swipe that springs back reports
     * onSwipeCleared. findSwipeAction returning null installs no action.
     */
    public static abstract class SwipeListener {
        public void onSwipeLeftStart(Selectable item, Object data) {}
        public void onSwipeRightStart(Selectable item, Object data) {}
        public void onSwipeLeftActivated(Selectable item, Object data) {}
        public void onSwipeRightActivated(Selectable item, Object data) {}
        public void onSwipeLeftEnd(Selectable item, Object data) {}
        public void onSwipeRightEnd(Selectable item, Object data) {}
        public void onSwipeCleared(Object data) {}

        /**
         * Called by setSwipeActionInProgress with the replaced action's id and true.
         */
        public void onSwipeActionChanged(Object actionId, boolean initial) {}
        public SwipeAction findSwipeAction(Object data) {
            return null;
        }
    }

    /**
     * Data returned by findSwipeAction: rightSide picks the colour, icon and start callback, while
     * label and showLabel control the drawn text.
     */
    public static class SwipeAction {
        public String actionId;
        public boolean rightSide;
        public String label;
        public boolean showLabel;
    }

    /**
     * Reports activation after the view's animation callbacks return, using its own references to
     * the view, listener, item and offset as they were when it was posted.
     */
    private static class SettleRunnable implements Runnable {

        private Selectable item;
        private int offset;
        private SwipeListener listener;
        private Object swipeItem;

        public SettleRunnable(Selectable item, SwipeListener listener, Object swipeItem, int offset) {
            this.item = item;
            this.listener = listener;
            this.swipeItem = swipeItem;
            this.offset = offset;
        }


        @Override
        public void run() {
            // Side comes from the offset captured at posting: positive means right, zero or
            // negative means left.
            if (offset > 0) {
                listener.onSwipeRightActivated(item, swipeItem);
            } else {
                listener.onSwipeLeftActivated(item, swipeItem);
            }
        }
    }
}

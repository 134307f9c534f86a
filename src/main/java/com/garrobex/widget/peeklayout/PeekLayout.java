/*
 * Places an optional peek panel above a required main content view, with an overlay toolbar on
 * top, and moves the boundary between them by a vertical peek offset held in a PeekScroller.
 * onInterceptTouchEvent claims every event, so onTouchEvent picks a target child by y zone and
 * sets the drag state. dispatchToTarget then either forwards shifted copies of the event or turns
 * the drag into scrollPeekBy calls. Nested scrolls from the main content feed the same offset, and
 * onLayout reads it to place the children. Input beyond the limits becomes EdgeEffect glow. A
 * main-content fling is followed through that view's internal scroller, found by reflection.
 */
package com.garrobex.widget.peeklayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v4.view.NestedScrollingParent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import java.lang.reflect.Field;

import junit.framework.Assert;

/**
 * A layout that shifts vertically between two pieces of content. Initially, the user sees the
 * contents of the <code>mainContent</code> view. Scrolling down pulls the
 * <code>peekContent</code> view and an overlay toolbar into the top of the layout. Scrolling back
 * up, or flinging, hides the <code>peekContent</code> again.
 * <p>
 * The views can be set programmatically or declared through the <code>bbpPeekContent</code>,
 * <code>bbpMainContent</code> and <code>bbpPeekOverlayToolbar</code> attributes. The overlay
 * toolbar must be a {@link PeekOverlayToolbar}.
 * </p>
 */
public class PeekLayout extends ViewGroup implements NestedScrollingParent {

    /**
     * A listener for events that happen to the peek.
     */
    public interface PeekListener {
        /**
         * Indicates the peek has shown.
         */
        void onPeekShown();

        /**
         * The peek offset has changed value.
         *
         * @param peekOffset The current value of the peek offset.
         */
        void onPeekOffsetChanged(final int peekOffset, final float slideOffset, final float dy);

        /**
         * Indicates the peek has hidden.
         */
        void onPeekHidden();
    }

    /**
     * Required by both onMeasure and onLayout, which throw IllegalStateException while it is null.
     * It is laid out below the peek and sets this layout's measured size.
     */
    private View mainContentView;
    /**
     * Optional top panel; its measured height, raised to at least the toolbar height, is the
     * largest peek offset (see getPeekContentSize).
     */
    private View peekContentView;

    /**
     * Laid out at the top with its measured height, and registered as the scroller's PeekListener
     * so it can follow the offset.
     */
    private PeekOverlayToolbar peekOverlayToolbar;

    /**
     * View ids read from XML, -1 when the attribute set lacks the attribute; ensureViews resolves
     * them lazily with findViewById.
     */
    private int toolbarResId;
    private int peekContentResId;
    private int mainContentResId;

    /**
     * Obtained on the first onTouchEvent; touching only becomes true inside onTouchEvent, so
     * finishTouch and resetTouchState find it already created.
     */
    private VelocityTracker velocityTracker;

    /**
     * Pixels per second from ViewConfiguration; finishTouch zeroes velocities below the minimum
     * and caps them at the maximum.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * Offset when the gesture began, lowered by every amount the peek consumes during a
     * main-content drag, so it keeps matching how far the main content is pushed down when event y
     * is mapped.
     */
    private int peekOffsetAtDown;

    /**
     * Swapped temporarily for genericScrollSlop while a touchpad event runs through onTouchEvent.
     */
    private int touchSlop;
    /**
     * -1 in both this and lastTouchY means no position is tracked yet for the active pointer (see
     * hasTrackedPointer).
     */
    private int initialTouchY;
    private int lastTouchY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Multiplies dy for touchpad events with orientation 0 while they drag the peek content, e.g.
     * dy 10 scrolls the peek by 30.
     */
    private static int wheelScaleFactor = 3;

    private PeekScroller peekScroller;

    /**
     * Becomes true once the finger has moved more than touchSlop from initialTouchY; before that
     * no drag-to-scroll happens.
     */
    private boolean dragging;
    private boolean touching;

    private InputDevice.MotionRange xRange;
    private InputDevice.MotionRange yRange;

    private int genericScrollSlop;
    private int lastWidthSpec;
    private int lastHeightSpec;

    /**
     * Child chosen at ACTION_DOWN; findTouchTarget keeps returning it until resetTouchState clears
     * it, so a gesture never switches child.
     */
    private View touchTarget;
    /**
     * Sum of the scroll the peek consumed during this touch; used to correct ScrollView
     * coordinates.
     */
    private int accumulatedScroll;

    /**
     * Created lazily by ensureTopEdgeEffect and ensureBottomEdgeEffect and drawn over the children
     * in dispatchDraw.
     */
    private EdgeEffect topEdgeEffect;
    private EdgeEffect bottomEdgeEffect;

    /**
     * Set when a pull reached the top effect; it stops the ScrollView offset correction in
     * dispatchToTarget.
     */
    private boolean topOverscrolled;

    /**
     * Records that ACTION_CANCEL was already sent to the peek content, so it is sent once per
     * drag.
     */
    private boolean peekContentCancelled;
    /**
     * True once a non-touchpad event reached onTouchEvent; touchpad events are refused while it is
     * set and allowed again after resetTouchState.
     */
    private boolean sawTouchEvent;
    /**
     * Set only when the peek content asks to keep its gesture; it blocks drag-to-scroll of the
     * peek and the snap decision in finishTouch.
     */
    private boolean disallowIntercept;
    private boolean peekEnabled = true;

    /**
     * Offset below which a release collapses the peek; capped by the peek content size in
     * finishTouch.
     */
    private int snapThreshold;

    /**
     * Cached once found by findOverScroller; stays null while the lookup fails, so the lookup is
     * retried on the next fling.
     */
    private PeekOverScroller overScroller;
    /**
     * False until the peek content has been measured with a positive height; until then onMeasure
     * keeps it VISIBLE so it can get one.
     */
    private boolean peekContentMeasured;

    /**
     * Any visible peek is collapsed on every call, whether enabling or disabling. While disabled,
     * updatePeekOffset ignores changes, so drags and nested scrolls cannot open the peek.
     */
    public void setPeekEnabled(boolean peekEnabled) {
        this.peekEnabled = peekEnabled;
        if (isPeeking()) {
            collapsePeek();
        }
    }

    public PeekLayout(Context context) {
        super(context);
        readAttributes(context, null, 0, 0);
    }

    public PeekLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public PeekLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle, 0);

    }

    public PeekLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readAttributes(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Runs from every constructor. The default snap threshold is read first so it is set even with
     * null attrs. XML ids and the threshold then override it, and slop and fling limits are cached
     * last.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        snapThreshold = getResources().getDimensionPixelSize(
                R.dimen.bbp_peeklayout_default_snap_threshold);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PeekLayout, defStyle,
                    defStyleRes);

            if (a != null) {
                toolbarResId = a.getResourceId(R.styleable.PeekLayout_bbpPeekOverlayToolbar,
                        -1);

                peekContentResId = a.getResourceId(R.styleable.PeekLayout_bbpPeekContent, -1);
                mainContentResId = a.getResourceId(R.styleable.PeekLayout_bbpMainContent, -1);
                // With no attributes the default dimension set above is kept.
                snapThreshold = a.getDimensionPixelSize(R.styleable.PeekLayout_bbpSnapThreshold,
                        getResources().getDimensionPixelSize(R.dimen.bbp_peeklayout_default_snap_threshold));

                // TypedArray objects are pooled and must be handed back after reading.
                a.recycle();
            }
        }

        final ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    /**
     * Set toolbar for peek content. Will overlay on top of peek content at all times. This overlay toolbar will
     * also move with the peek view as it closes.
     *
     * @param toolbar The {@link com.garrobex.widget.peeklayout.PeekOverlayToolbar} toolbar.
     */
    public void setPeekOverlayToolbar(final PeekOverlayToolbar toolbar) {
        peekOverlayToolbar = toolbar;
        // The scroller must exist before it can take the listener on the next line.
        ensureScroller();
        // Removing before adding lets the same toolbar be set twice without a double parent, and
        // it lands as the last child, drawn above the others.
        removeView(peekOverlayToolbar);
        addView(peekOverlayToolbar);
        // The toolbar's onPeekOffsetChanged calls setY(-peekOffset), so it slides up as the offset
        // grows.
        peekScroller.setPeekListener(peekOverlayToolbar);
    }

    /**
     * Set the content of the peek.
     *
     * @param view the content view.
     */
    public void setPeekContentView(final View view) {
        peekContentView = view;
        if (view != null && view.getParent() != this) {
            // Index 0 puts it at the front of the child list, so later children draw over it.
            addView(view, 0);
        }
        // Forces the next onMeasure to keep the new view VISIBLE so its height can be measured.
        peekContentMeasured = false;
    }

    /**
     * Set the content of the view.
     *
     * @param view the content view (instead of inflating from XML configuration).
     */
    public void setContentView(final View view) {
        mainContentView = view;
        if (view != null && view.getParent() != this) {
            addView(view, 0);
        }
    }

    /**
     * Collapse the peek.
     */
    public void collapsePeek() {
        // Without a scroller there is no offset to collapse; velocity 0 lets the scroller animate
        // back on its own.
        if (peekScroller != null) {
            flingPeekUp(0);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;

        // Views declared in XML are resolved here first, otherwise requireMainContent would throw
        // for an XML-only setup.
        ensureViews();
        requireMainContent();

        if (peekContentView != null) {
            int offset = getPeekOffset();
            // A peek content that has never had a positive height stays VISIBLE so measureChildren
            // sizes it; after that it is GONE at offset 0, and measureChildren skips GONE
            // children.
            if (!peekContentMeasured || offset > 0) {
                peekContentView.setVisibility(View.VISIBLE);
            } else {
                peekContentView.setVisibility(View.GONE);
            }
        }

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        if (peekContentView != null) {
            peekContentMeasured = peekContentView.getMeasuredHeight() > 0;
        }

        // The size is the main content's size, so the peek and toolbar add no height; they take
        // room from the main content at layout time.
        if (mainContentView != null) {
            setMeasuredDimension(mainContentView.getMeasuredWidth(),
                    mainContentView.getMeasuredHeight());
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        requireMainContent();

        final int peekOffset = getPeekOffset();

        // The peek's bottom edge, which is also the main content's top, is clamped between the
        // toolbar height and the peek content height. For example, with toolbar 56 and peek 300,
        // offset 100 gives 156, offset 0 gives 56 and offset 400 gives 300.
        final int peekContentBottom = Math.max(getToolbarMeasuredHeight(),
            Math.min(peekOffset + getToolbarMeasuredHeight(),
                peekContentView != null ? peekContentView.getMeasuredHeight() : 0));

        if (peekContentView != null) {
            if (peekOffset > 0) {
                if (!isTouching()) {
                    // The layout height goes to the scroller only between gestures, so a layout
                    // during a drag does not reset the value it works with.
                    peekScroller.updateLayoutBottom(b - t);
                }

                // Peek content is laid out from the top, so the toolbar always covers its first
                // toolbar-height pixels.
                peekContentView.layout(0, 0, r - l, peekContentBottom);
                peekContentView.setVisibility(View.VISIBLE);

            } else {
                // At offset 0 the peek content is hidden and the main content starts just below
                // the toolbar.
                peekContentView.setVisibility(View.GONE);
            }
        }

        if (mainContentView != null) {
            // The main content shrinks as the peek grows, because its top follows
            // peekContentBottom.
            mainContentView.layout(0, peekContentBottom, r - l, b - t);
        }

        if (peekOverlayToolbar != null) {
            // The toolbar keeps its measured frame here; the listener's setY translation is what
            // moves it.
            peekOverlayToolbar.layout(0, 0, r - l, getToolbarMeasuredHeight());
        }
    }

    /**
     * Runs from onMeasure and onTouchEvent and fills only fields that are still null, so views set
     * in code are never replaced.
     */
    private void ensureViews() {
        if (peekContentView == null && peekContentResId != -1) {
            peekContentView = findViewById(peekContentResId);
        }

        if (mainContentView == null && mainContentResId != -1) {
            mainContentView = findViewById(mainContentResId);
            if (mainContentView != null) {
                // Lets the main content's scrolls reach this layout through the nested scrolling
                // callbacks below.
                mainContentView.setNestedScrollingEnabled(true);
            }
        }

        if (peekOverlayToolbar == null && toolbarResId != -1) {
            PeekOverlayToolbar toolbar = findViewById(toolbarResId);

            if (toolbar != null) {
                // Goes through setPeekOverlayToolbar so the toolbar is re-added last and the
                // scroller is created and listening.
                setPeekOverlayToolbar(toolbar);
            }
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Children draw first so the edge glows appear over them.
        super.dispatchDraw(canvas);

        final int overScrollMode = getOverScrollMode();
        boolean needsInvalidate = false;
        // OVER_SCROLL_IF_CONTENT_SCROLLS is handled like OVER_SCROLL_ALWAYS; only
        // OVER_SCROLL_NEVER hides the glows.
        final boolean drawOverScroll = overScrollMode == OVER_SCROLL_ALWAYS || (
                overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS);
        if (drawOverScroll && topEdgeEffect != null && !topEdgeEffect.isFinished()) {
            final int restoreCount = canvas.save();

            needsInvalidate |= topEdgeEffect != null && topEdgeEffect.draw(canvas);

            canvas.restoreToCount(restoreCount);
        }

        if (drawOverScroll && bottomEdgeEffect != null
                && !bottomEdgeEffect.isFinished()) {
            final int restoreCount = canvas.save();

            // Rotating 180 degrees about the origin and then translating by (-width, -height) maps
            // a drawing point p to (width, height) - p. With width 400 and height 800, the
            // effect's top-left (0,0) lands at (400,800), so its top edge draws along the view's
            // bottom.
            canvas.rotate(180);
            canvas.translate(-getWidth(), -getHeight());

            needsInvalidate |= bottomEdgeEffect != null && bottomEdgeEffect.draw(canvas);

            canvas.restoreToCount(restoreCount);
        }

        if (needsInvalidate) {
            // EdgeEffect.draw returns true while it is still animating, so redraws are requested
            // until both glows finish.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
        // Only a request made while the peek content owns the gesture is recorded; the flag is
        // cleared again at the next ACTION_DOWN in beginTouch.
        if (disallowIntercept && touchTarget != null && touchTarget == peekContentView) {
            this.disallowIntercept = true;
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {

        // Every event is intercepted, so children receive input only through dispatchToTarget.
        final boolean handled = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN && touching) {
            // We got our own ACTION_DOWN, previous touch ACTION_UP must have been
            // missed.
            resetTouchState();
        }
        return handled;
    }

    private boolean isTouching() {
        return touching;
    }

    /**
     * Called on ACTION_DOWN; it clears per-gesture state and records the starting offset and
     * target.
     */
    private void beginTouch(final View targetView, final MotionEvent event, final int y) {
        touching = true;
        setActivePointer(event.getPointerId(0), y);
        peekOffsetAtDown = getPeekOffset();
        dragging = false;
        disallowIntercept = false;
        accumulatedScroll = 0;
        topOverscrolled = false;
        touchTarget = targetView;

        if (peekScroller != null && targetView != peekOverlayToolbar) {
            // A touch on the toolbar leaves any running scroller motion alone; touches elsewhere
            // reset it.
            peekScroller.reset();
        }
    }

    /**
     * Decides how a released peek settles. With snapThreshold 100 and peek size 300, snapPeek is
     * 100. An upward fling collapses the peek. Offset 60 with no fling collapses it. Offset 150 on
     * main content collapses it after a tap or when the finger ended above its start; otherwise
     * offset 150 opens it fully.
     */
    private void finishTouch(final int y) {
        if (isPeeking() && !disallowIntercept) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            // Screen y grows downward, so an upward finger gives a negative tracker velocity;
            // negating makes upward positive.
            float yvel = -velocityTracker.getYVelocity(activePointerId);

            if (Math.abs(yvel) < minFlingVelocity) {
                yvel = 0;
            } else if (Math.abs(yvel) > maxFlingVelocity) {
                yvel = yvel < 0 ? -maxFlingVelocity : maxFlingVelocity;
            }

            final int peekOffset = getPeekOffset();
            final int snapPeek = Math.min(snapThreshold, getPeekContentSize());
            if (yvel > 0) {
                flingPeekUp(yvel);
            } else if (peekOffset < snapPeek) {
                flingPeekUp(0);
            } else if (touchTarget == mainContentView && (!dragging || y < initialTouchY)) {
                flingPeekUp(0);
            } else if (peekOffset >= snapPeek) {
                flingPeekDown(yvel);
            }
        }
        // Runs for every UP or CANCEL, even when the peek is not shown, so no state leaks into the
        // next gesture.
        resetTouchState();
    }

    private void resetTouchState() {
        // Lets any glow shrink back once the finger lifts.
        releaseEdgeEffects();
        touchTarget = null;
        velocityTracker.clear();
        touching = false;
        sawTouchEvent = false;
    }

    /**
     * Below touchSlop the move is only recorded. On crossing it, the whole displacement since the
     * down is used to release an opposing glow.
     */
    private void handleMove(final View targetView, final int y, final int dy) {
        if (dragging) {
            // Positive dy (finger moving up) releases the top glow; negative dy releases the
            // bottom one.
            releaseOverscroll(dy);
        } else if (Math.abs(y - initialTouchY) > touchSlop) {
            dragging = true;
            releaseOverscroll(initialTouchY - y);
            if (targetView != null && targetView == peekContentView) {
                // Keeps ancestors from taking over a peek-content drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        lastTouchY = y;
    }

    private boolean dispatchToTarget(final View targetView, final MotionEvent event,
            final int dy) {
        boolean res = false;
        if (targetView != null) {
            final int toolbarHeight = getToolbarSize();
            final int action = event.getAction();
            // Touchpad events are never forwarded to the toolbar, and other events go only while a
            // gesture is active.
            if (targetView == peekOverlayToolbar) {
                if (!isGenericMotionSource(event) && touching) {
                    res = targetView.dispatchTouchEvent(event);
                }
            } else if (targetView == peekContentView) {
                // A drag on the peek content scrolls the peek itself unless the peek content has
                // asked to keep the gesture.
                if (dragging && !disallowIntercept) {
                    if (!peekContentCancelled) {
                        if (touching) {
                            final MotionEvent cancel = MotionEvent.obtain(event);

                            // Once dragging starts, cancel the gesture in the peek content.
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            targetView.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                    }
                    peekContentCancelled = true;
                    res = true;

                    final int verticalScrollDelta =
                            isGenericMotionSource(event) && event.getOrientation() == 0
                                    ? (wheelScaleFactor * dy) : dy;

                    // Moving the peek content moves the peek offset, so dragging it up closes the
                    // peek.
                    scrollPeekBy(null, verticalScrollDelta, true);

                } else {
                    peekContentCancelled = false;
                    // Below the slop, or while the peek content keeps the gesture, the event is
                    // forwarded with y shifted up by the toolbar size.
                    int offsetY = -toolbarHeight;

                    if (!isGenericMotionSource(event)) {
                        event.offsetLocation(0, offsetY);
                    }

                    if (touching) {
                        res = targetView.dispatchTouchEvent(event);
                    }
                }
            } else if (targetView == mainContentView) {
                int scrollConsumed = 0;
                // While peeking, the drag moves the peek instead of the main content.

                if (isPeeking()) {
                    // Tells the main content to drop its own gesture while the peek absorbs the
                    // movement; touchpad events get no cancel.
                    if (!isGenericMotionSource(event)) {
                        final MotionEvent cancel = MotionEvent.obtain(
                                event.getEventTime(),
                                event.getEventTime(), MotionEvent.ACTION_CANCEL, event
                                        .getX(),
                                event.getY(), 0);
                        targetView.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }

                    scrollConsumed = scrollPeekBy(null, dy, true);
                    // Tracks the new main content top. If the offset at down was 200 and the drag
                    // consumed 30, later events are shifted as if the peek were at 170.
                    peekOffsetAtDown -= scrollConsumed;

                    // The event counts as handled only when the peek absorbed all of dy, for
                    // example 30 of 30.
                    res = Math.abs(scrollConsumed) >= Math.abs(dy);
                }

                int offsetY;

                // Converts layout y into main content y by subtracting its top. With toolbar size
                // 56 and offset 170, offsetY is -226, so a touch at y 300 reaches the child at 74.
                if (peekOffsetAtDown > 0) {
                    offsetY = -peekOffsetAtDown - toolbarHeight;
                } else {
                    offsetY = -toolbarHeight;
                }

                // This runs when this event's movement just closed the peek while the gesture
                // continues. The main content then gets a fresh ACTION_DOWN so it can take over
                // scrolling from here.
                if (action != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_POINTER_UP
                        && scrollConsumed != 0 && !isPeeking() && !isGenericMotionSource(event)) {

                    touching = true;
                    final MotionEvent down = MotionEvent.obtain(
                            event.getEventTime(),
                            event.getEventTime(), MotionEvent.ACTION_DOWN, event.getX(0),
                            event.getY(0) + offsetY + touchSlop + 1, 0);
                    targetView.dispatchTouchEvent(down);
                    down.recycle();

                    int index = event.findPointerIndex(activePointerId);
                    // A second active pointer, one with a non-zero id, is also announced to the
                    // main content as ACTION_POINTER_DOWN.
                    if (index != -1 && activePointerId != 0) {
                        MotionEvent translated = MotionEvent.obtainNoHistory(event);
                        // The shift puts the pointer index into the action's pointer index bits,
                        // and the same slop offset is applied.
                        translated.setAction(MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        Matrix matrix = new Matrix();
                        // Same shift as the synthetic down, so both pointers stay in one
                        // coordinate frame.
                        matrix.setTranslate(0, touchSlop + offsetY + 1);
                        translated.transform(matrix);
                        targetView.dispatchTouchEvent(translated);
                        translated.recycle();
                    }
                }

                // For a ScrollView, compensate for the scroll consumed by the peek during this
                // touch, unless the top edge was overscrolled.
                if (mainContentView instanceof ScrollView && peekOffsetAtDown > 0 &&
                        !topOverscrolled) {
                    offsetY += accumulatedScroll;
                }

                // Touchpad events keep their coordinates, so only touchscreen events are shifted.
                if (!isGenericMotionSource(event)) {
                    event.offsetLocation(0, offsetY);
                }

                // Forwarding happens only while the peek is closed and did not take the whole
                // movement.
                if (touching && !res && !isPeeking()) {

                    res = targetView.dispatchTouchEvent(event);
                }
            }
        }
        return res;
    }

    /**
     * The zones are checked top to bottom. A toolbar 56 high, translated to y -20, has size 36;
     * with offset 20 the toolbar zone is y < 36, the peek content zone y < 56, and the rest is
     * main content.
     */
    private View findTouchTarget(final int y) {
        final View result;
        if (touchTarget != null) {
            result = touchTarget;
        } else {
            final int toolbarHeight = getToolbarSize();
            if (y < toolbarHeight) {
                result = peekOverlayToolbar;
            } else if (y < toolbarHeight + getPeekOffset()) {
                result = peekContentView;
            } else {
                result = mainContentView;
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Marks touchscreen activity so dispatchGenericMotionEvent ignores touchpad input during
        // it.
        if (!isGenericMotionSource(event)) {
            sawTouchEvent = true;
        }

        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();

        ensureViews();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event, including the final UP, feeds the tracker before finishTouch reads its
        // velocity.
        velocityTracker.addMovement(event);

        // Rounding keeps the tracked positions as whole pixels, matching the integer dy passed to
        // scrolling.
        final int y = roundToInt(event.getY());
        View targetView = findTouchTarget(y);

        // Touchpad input over the toolbar scrolls the main content instead.
        if (isGenericMotionSource(event) && targetView == peekOverlayToolbar) {
            targetView = mainContentView;
        }

        int dy = 0;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                beginTouch(targetView, event, y);
                break;
            // A new finger becomes the active pointer and restarts tracking at its own y, so its
            // first move gives no jump.
            case MotionEvent.ACTION_POINTER_DOWN: {
                    final int newPointerIndex = actionIndex;
                    setActivePointer(event.getPointerId(newPointerIndex),
                            roundToInt(event.getY(newPointerIndex)));
                    break;
                }
            case MotionEvent.ACTION_MOVE: {
                    final int activePointerIndex = event.findPointerIndex(activePointerId);
                    // The active pointer is missing from this event, so dy stays 0 for this event.
                    if (activePointerIndex == -1) {
                        break;
                    }
                    final int newY = roundToInt(event.getY(activePointerIndex));
                    if (!hasTrackedPointer()) {
                        // The active pointer changed; restart tracking from its position.
                        setActivePointer(activePointerId, newY);
                    }
                    // Positive when the finger moves up, which shrinks the peek offset in
                    // scrollPeekBy.
                    dy = lastTouchY - newY;
                    handleMove(targetView, newY, dy);
                    break;
                }
        }

        // Dispatch runs after the state update so it sees this move's dy and dragging flag, and
        // before finishTouch so the child still gets the UP.
        final boolean handled = dispatchToTarget(targetView, event, dy);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishTouch(y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event, actionIndex);
                break;
        }

        return handled;
    }

    /**
     * When the active finger lifts, tracking moves to the other of the first two pointers. Index 0
     * hands over to index 1, any other index to 0. The -1 positions make the next MOVE restart
     * from that finger's y.
     */
    private void onPointerUp(final MotionEvent event, final int index) {
        if (event.getPointerId(index) == activePointerId) {
            final int newPointerIndex = index == 0 ? 1 : 0;
            resetPointer(event.getPointerId(newPointerIndex));
        }
    }

    private void setActivePointer(final int pointerId, final int y) {
        activePointerId = pointerId;
        lastTouchY = initialTouchY = y;
    }

    private void resetPointer(final int pointerId) {
        activePointerId = pointerId;
        lastTouchY = initialTouchY = -1;
    }

    /**
     * Set by resetPointer; cleared once ACTION_MOVE records the new pointer's position.
     */
    private boolean hasTrackedPointer() {
        return initialTouchY != -1 || lastTouchY != -1;
    }

    /**
     * Scroll the peek by a specific amount.
     *
     * @param scroller The scroller that initiated this scroll.
     * @param dy The amount to scroll. Positive values reduce the peek offset;
     * negative values increase it.
     * @param animate Whether the scroll needs to be animated or not.
     *
     * @return The amount that was consumed by the scroll.
     */
    private int scrollPeekBy(final View scroller, final int dy, final boolean animate) {
        // The new offset is clamped to the range 0 to the peek content size. From offset 100 with
        // size 300, dy 150 gives offset 0 and consumes 100; the other 50 pulls the bottom glow.
        // From offset 100, dy -250 gives offset 300 and consumes -200; the other -50 pulls the top
        // glow.
        if (dy == 0) {
            return 0;
        }

        final int oldOffset = getPeekOffset();
        final int newOffset = Math.max(0,
                Math.min(oldOffset - dy, getPeekContentSize()));

        updatePeekOffset(oldOffset, newOffset);
        // Consumption is measured from the offset actually stored, so while the peek is disabled
        // it is 0 and all of dy goes to the glow.
        final int yConsumed = -(getPeekOffset() - oldOffset);

        // If we attempted to scroll greater than allowed, start or continue overscroll
        if (dy != 0 && Math.abs(yConsumed) < Math.abs(dy)) {
            pullEdgeEffect(dy - yConsumed);
        }

        // accumulatedScroll carries the consumed scroll to the ScrollView coordinate correction in
        // dispatchToTarget.
        accumulatedScroll += yConsumed;
        return yConsumed;
    }

    // NestedScrollingParent implementation

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // A vertical nested scroll is accepted when no gesture is active or the gesture started on
        // the main content; gestures on the toolbar or peek content are refused.
        return ((touchTarget == null || touchTarget == mainContentView)
                && (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // The layout's own nested-scrolling parent may consume first; only what remains can move
        // the peek.
        if (dispatchNestedPreScroll(dx, dy, consumed, null)) {
            dy -= consumed[1];
        }

        // Only an open peek takes scroll before the child, so upward scrolls close it before the
        // content moves.
        if (isPeeking()) {
            final int scrolledUp = scrollPeekBy(target, dy, true);
            Log.v("PeekLayout", " -> consumed dy=" +
                    scrolledUp);
            consumed[1] += scrolledUp;
        }
    }

    @Override
    public void onNestedScroll(final View target, final int dxConsumed, final int dyConsumed,
            final int dxUnconsumed,
            final int dyUnconsumed) {
        // After the finger lifts, touchTarget is null, so scroll left over from a child's fling
        // never opens the peek.
        if (touchTarget == null) {
           return;
        }

        // Left-over scroll at the child's top opens the peek; for example dyUnconsumed -30 raises
        // the offset by 30.
        final int scrolledUp = scrollPeekBy(target, dyUnconsumed, false);

        // The part used by the peek is reported as consumed to this layout's own parent, and only
        // the rest as unconsumed.
        dispatchNestedScroll(0, dyConsumed + scrolledUp, 0, dyUnconsumed - scrolledUp, null);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Claims a fling that would scroll the main content onward while the peek is open, so the
        // child does not fling under it.
        return isPeeking() && touchTarget == mainContentView && velocityY > 0;
    }

    @Override
    public boolean onNestedFling(final View target, final float velocityX, final float velocityY,
            final boolean consumed) {
        // Following the child's scroller only makes sense once the child itself flings; false
        // leaves the fling with the child.
        if (consumed) {
            monitorFling();
        }
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {
        // Touchpad input follows the touch path only when no touchscreen gesture is active and a
        // slop could be derived; otherwise normal dispatch applies.
        if (isGenericMotionSource(event)) {
            if (sawTouchEvent) {
                return false;
            }

            if (initGenericScrollSlop(event)) {

                final int oldTouchSlop = touchSlop;
                // The touchpad slop is swapped in only for this one call and then restored.
                touchSlop = genericScrollSlop;
                final boolean ret = onTouchEvent(event);
                touchSlop = oldTouchSlop;
                return ret;
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * The slop is computed once as 3 mm in the device's y units. Without a reported resolution it
     * uses screen pixels per mm: at 420 dpi, 420 / 25.4 ≈ 16.5, so the slop is 49.
     */
    private boolean initGenericScrollSlop(final MotionEvent event) {
        if (genericScrollSlop > 0) {
            return true;
        }

        final InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            return false;
        }

        xRange = inputDevice.getMotionRange(MotionEvent.AXIS_X);
        yRange = inputDevice.getMotionRange(MotionEvent.AXIS_Y);
        if (xRange == null || yRange == null) {
            return false;
        }

        float ppi = yRange.getResolution();
        if (ppi <= 0) {
            ppi = getContext().getResources().getDisplayMetrics().densityDpi / 25.4f;
        }
        genericScrollSlop = (int) (3 * ppi);
        return true;
    }

    private static boolean isGenericMotionSource(final MotionEvent event) {
        // Only an exact SOURCE_TOUCHPAD source counts; a source value with further bits set does
        // not.
        return event.getSource() == InputDevice.SOURCE_TOUCHPAD;
    }

    // Peek Scroller
    private int getPeekOffset() {
        // Offset 0 without a scroller, so layout and hit testing work before any peek exists.
        return peekScroller != null ? peekScroller.getPeekOffset() : 0;
    }

    /**
     * Zero until the peek content has a positive measured height; after that at least the toolbar
     * height, e.g. content 40 with toolbar 56 gives 56.
     */
    private int getPeekContentSize() {
        if (peekContentView == null) {
            return 0;
        }
        if (peekContentView.getMeasuredHeight() > 0) {
            return Math.max(peekContentView.getMeasuredHeight(),
                    getToolbarMeasuredHeight());
        }
        return 0;
    }

    private boolean isPeeking() {
        return peekScroller != null ? peekScroller.isPeeking() : false;
    }

    /**
     * Creates the scroller on first need. The callbacks read this layout's fields and resources on
     * every call, so later changes reach the scroller.
     */
    private void ensureScroller() {
        if (peekScroller == null) {
            final PeekScroller.PeekScrollerCallbacks callbacks
                    = new PeekScroller.PeekScrollerCallbacks() {
                        @Override
                        public int getPeekContentSize() {
                            return PeekLayout.this.getPeekContentSize();
                        }

                        @Override
                        public int getSnapThreshold() {
                            return snapThreshold;
                        }

                        @Override
                        public int getMaxOverscrollDistance() {
                            return getResources().getDimensionPixelSize(
                                    R.dimen.bbp_max_overscroll_distance);
                        }

                        @Override
                        public int getMinFlingVelocity() {
                            return minFlingVelocity;
                        }
                    };
            peekScroller = new PeekScroller(this, callbacks);
        }
    }

    /**
     * No-op when the value is unchanged or the peek is disabled; otherwise a scroller is created
     * if needed and told the new offset.
     */
    private void updatePeekOffset(final int oldOffset, final int newOffset) {
        if (oldOffset == newOffset) {
            return;
        }
        if (!peekEnabled) {
            return;
        }

        ensureScroller();
        peekScroller.setPeekOffset(newOffset);
    }

    private void flingPeekUp(final float velocity) {
        // peekScroller exists only after a toolbar is set; collapsePeek checks for it first.
        Assert.assertNotNull(peekScroller);
        peekScroller.flingUp(velocity);

        // A positive dy releases only the top glow, so a fling lets any top pull recede.
        releaseOverscroll(1);
    }

    private void flingPeekDown(final float velocity) {
        Assert.assertNotNull(peekScroller);
        peekScroller.flingDown(velocity);

        releaseOverscroll(1);
    }

    /**
     * Visible bottom of the toolbar including its Y translation, clamped at 0. Hit testing and
     * event shifting use this size, while layout uses the measured height.
     */
    private int getToolbarSize() {
        if (peekOverlayToolbar != null) {
            return Math.max(0, peekOverlayToolbar.getMeasuredHeight() + (int) peekOverlayToolbar
                    .getY());
        }

        return 0;
    }

    private int getToolbarMeasuredHeight() {
        if (peekOverlayToolbar != null) {
            return peekOverlayToolbar.getMeasuredHeight();
        }
        return 0;
    }

    // Over scroll control

    private void flingOverscroll(final float velocity) {
        // With the peek enabled, the scroller takes the overscroll velocity.
        if (peekEnabled) {
            ensureScroller();
            peekScroller.flingOverscroll(velocity);
        } else {
            // Without a peek, show the fling on the edge effect instead.
            final int flingVelocity = (int) (velocity + 0.5f);
            absorbEdgeEffect(flingVelocity);
        }
    }

    /**
     * Negative dy means the offset wanted to go past the content size and pulls the top glow. The
     * pull is a fraction of the height, e.g. -50 on an 800-pixel view pulls 0.0625.
     */
    private void pullEdgeEffect(final int dy) {
        if (dy < 0) {
            ensureTopEdgeEffect();
            topEdgeEffect.onPull(-dy / (float) getHeight());
            topOverscrolled = true;
        } else if (dy > 0) {
            ensureBottomEdgeEffect();
            bottomEdgeEffect.onPull(dy / (float) getHeight());
        }
        if (dy != 0) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Releases both glows whatever their direction; used when a gesture ends.
     */
    private void releaseEdgeEffects() {
        boolean needsInvalidate = false;
        if (topEdgeEffect != null) {
            topEdgeEffect.onRelease();
            needsInvalidate = true;
        }
        if (bottomEdgeEffect != null) {
            bottomEdgeEffect.onRelease();
            needsInvalidate = true;
        }
        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Releases only the glow that the movement direction pulls away from.
     */
    private void releaseOverscroll(final int dy) {
        boolean needsInvalidate = false;
        if (topEdgeEffect != null && !topEdgeEffect.isFinished() && dy > 0) {
            topEdgeEffect.onRelease();
            needsInvalidate = true;
        }
        if (bottomEdgeEffect != null && !bottomEdgeEffect.isFinished() && dy < 0) {
            bottomEdgeEffect.onRelease();
            needsInvalidate = true;
        }
        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * The sign picks the glow: negative absorbs into the top, positive into the bottom, and 0 does
     * nothing.
     */
    void absorbEdgeEffect(final int velocity) {
        if (velocity < 0) {
            ensureTopEdgeEffect();
            topEdgeEffect.onAbsorb(-velocity);
            postInvalidateOnAnimation();
        } else if (velocity > 0) {
            ensureBottomEdgeEffect();
            bottomEdgeEffect.onAbsorb(velocity);
            postInvalidateOnAnimation();
        }
    }

    void ensureTopEdgeEffect() {
        if (topEdgeEffect != null) {
            return;
        }

        topEdgeEffect = new EdgeEffect(getContext());
        // Sized once, when created, with the measured size at that moment.
        topEdgeEffect.setSize(getMeasuredWidth(), getMeasuredHeight());
    }

    void ensureBottomEdgeEffect() {
        if (bottomEdgeEffect != null) {
            return;
        }

        bottomEdgeEffect = new EdgeEffect(getContext());
        bottomEdgeEffect.setSize(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Requires that the main content is set, throws {@link IllegalStateException} otherwise.
     */
    private void requireMainContent() {
        if (mainContentView == null) {
            throw new IllegalStateException("Missing main content view");
        }
    }

    /*
     * The scrollers of ScrollView and AbsListView are private fields, so reflection is used to
     * reach them.
     */
    private boolean findOverScroller() {
        // The lookup succeeds only when the private scroller is a PeekOverScroller. Any other
        // result leaves overScroller null, so monitorFling tries again next time.
        if (mainContentView instanceof ScrollView) {
            try {
                final Field scrollerField = ScrollView.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                final Object obj = scrollerField.get(mainContentView);
                if (obj instanceof PeekOverScroller) {
                    overScroller = (PeekOverScroller) obj;
                    return true;
                }
            } catch (NoSuchFieldException e) {
                Log.e("PeekLayout", "Failed to find the internal OverScroller in ScrollView.");
            } catch (IllegalAccessException e) {
                Log.e("PeekLayout", "Failed to access the internal OverScroller in ScrollView.");
                e.printStackTrace();
            }
        } else if (mainContentView instanceof AbsListView) {
            Field field;
            Class targetInnerClass = null;
            try {
                final Class clazz[] = AbsListView.class.getDeclaredClasses();
                for (int i = 0; i < clazz.length; i++) {
                    // The fling runnable class is matched by its binary name, with $ separating it
                    // from AbsListView.
                    if (clazz[i].getName().equals("android.widget.AbsListView$FlingRunnable")) {
                        targetInnerClass = clazz[i];
                        break;
                    }
                }

                if (targetInnerClass != null) {
                    field = AbsListView.class.getDeclaredField("mFlingRunnable");
                    field.setAccessible(true);
                    Field fieldScroller = targetInnerClass.getDeclaredField("mScroller");
                    fieldScroller.setAccessible(true);
                    final Object runnable = field.get(mainContentView);
                    // The runnable may not exist yet when the list has not flung, in which case
                    // the lookup fails for now.
                    if (runnable != null) {
                        final Object obj = fieldScroller.get(runnable);
                        if (obj instanceof PeekOverScroller) {
                            overScroller = (PeekOverScroller) obj;
                            return true;
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                Log.e("PeekLayout", "Failed to find the internal OverScroller in ListView.");
            } catch (IllegalAccessException e) {
                Log.e("PeekLayout", "Failed to access the internal OverScroller in ListView.");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Polls the main content's scroller on each animation frame while it flings, turning
     * overscroll into peek motion or edge glow.
     */
    private void monitorFling() {

        if (overScroller == null) {
            if (!findOverScroller()) {
                return;
            }
        }

        // follow the over scroller on each animation frame until it is done
        if (getOverScrollMode() != OVER_SCROLL_NEVER && !isPeeking()) {
            // Nothing is followed when overscroll is disabled or the peek is open.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    boolean end = true;
                    // A negative y means the fling went above the content's top. The negated
                    // velocity goes to flingOverscroll, which drives the peek or the top glow.
                    final int remainingOffset = overScroller.getCurrY();
                    if (remainingOffset < 0) {
                        float currentVelocity = -overScroller.getCurrVelocity();
                        flingOverscroll(currentVelocity);
                    } else if (mainContentView instanceof ScrollView
                            && overScroller.getFinalY() > 0
                            && overScroller.getStartY() == overScroller.getFinalY()
                            && overScroller.getCurrY() > overScroller.getFinalY()) {
                        float currentVelocity = overScroller.getCurrVelocity();
                        int flingVelocity = (int) (currentVelocity + 0.5f);
                        absorbEdgeEffect(flingVelocity);
                    } else if (mainContentView instanceof AbsListView
                            && overScroller.getFinalY() > 0
                            && overScroller.isOverScrolled()) {
                        float currentVelocity = overScroller.getCurrVelocity();
                        // For lists, only a velocity above the minimum fling speed is worth a
                        // glow.
                        if (currentVelocity > minFlingVelocity) {
                            int flingVelocity = (int) (currentVelocity + 0.5f);
                            absorbEdgeEffect(flingVelocity);
                        }
                    } else {
                        // The other three branches leave end true, so the loop stops after handing
                        // velocity on once. Only this branch keeps polling, until the scroller
                        // finishes.
                        end = overScroller.isFinished();
                    }

                    if (!end) {
                        postOnAnimation(this);
                    }
                }
            });
        }
    }

    /**
     * Rounds half up for non-negative values; negative values round toward zero after the shift,
     * e.g. -2.7 becomes -2.
     */
    private int roundToInt(final float f) {
        return (int) (f + 0.5f);
    }
}

package com.garrobex.common.ui.swipe;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Item view holding a content view and a menu view that is revealed when the content is swiped aside.
 * <p/>
 * See {@link SwipeDismissTouchListener} for how the touch events reach this view.
 * <p/>
 *
 */
public class SwipeItemView extends FrameLayout implements View.OnClickListener {

    /** Item isn't swiping or moving but a view is open. */
    private static final int STATE_OPEN = 1;

    /** Item has stopped movement and there is nothing currently displayed. */
    private static final int STATE_CLOSE = 0;

    /** Position of the item in the list. */
    private int position;

    /** The current state of the view. */
    private int state = STATE_CLOSE;

    /**
     * Detects left flings.
     */
    private GestureDetectorCompat gestureDetector;
    /** Listener for swipe motion events. */
    private GestureDetector.OnGestureListener gestureListener;

    /** View that is shown when the item is close. */
    private View contentView;

    /** View that is shown when the item is open. */
    private SwipeItemLayout menuView;

    /**
     * THe list view that the item is embedded into.
     */
    private AbsListView listView;
    /** Scroller driving the open animation. */
    private ScrollerCompat openScroller;

    /** Scroller driving the close animation. */
    private ScrollerCompat closeScroller;

    /**
     * Content offset the close animation starts from.
     */
    private int closeStartX;

    /** Open animation interpolator. */
    private Interpolator openInterpolator;

    /** Close animation interpolator. */
    private Interpolator closeInterpolator;

    /**
     * Set by the gesture detector on a left fling and cleared on every DOWN.
     */
    private boolean flungLeft;

    private int touchDownX;

    /**
     * These values are in dp and are turned into pixels when the view is built. The velocity
     * threshold is negated because leftward flings have a negative velocityX. Example: at density
     * 2 they give 400 px and -1000 px/s.
     */
    private static final int DISMISS_DISTANCE_THRESHOLD = 200;
    private static final int DISMISS_VELOCITY_THRESHOLD = 500;

    private int flingDistanceThreshold = dpToPx(DISMISS_DISTANCE_THRESHOLD);
    private int flingVelocityThreshold = -dpToPx(DISMISS_VELOCITY_THRESHOLD);
    private boolean hidden;
    private boolean swipeable;
    private boolean longSwipe;

    public SwipeItemView(final AbsListView listView, final View contentView, final SwipeItemLayout menuView, final Interpolator closeInterpolator,
                         final Interpolator openInterpolator) {
        super(contentView.getContext());

        this.closeInterpolator = closeInterpolator;
        this.openInterpolator = openInterpolator;

        this.contentView = contentView;
        this.menuView = menuView;
        this.listView = listView;

        init();
    }

    /**
     * Gets the position related to this item.
     *
     * @return A valid adapter position related to the item.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Sets the associated position for the item.
     *
     * @param newPosition Position to be associated with the item.
     */
    public void setPosition(final int newPosition) {
        position = newPosition;
        menuView.setPosition(newPosition);
    }

    private void init() {
        // A left fling must move more than flingDistanceThreshold leftwards and have a velocityX
        // below the negative threshold.
        gestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(final MotionEvent e) {
                flungLeft = false;
                return true;
            }

            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                if (e1 != null && e2 != null && (e1.getX() - e2.getX() > flingDistanceThreshold) && velocityX < flingVelocityThreshold) {
                    flungLeft = true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

        if (closeInterpolator != null) {
            closeScroller = ScrollerCompat.create(getContext(), closeInterpolator);
        } else {
            closeScroller = ScrollerCompat.create(getContext());
        }
        if (openInterpolator != null) {
            openScroller = ScrollerCompat.create(getContext(), openInterpolator);
        } else {
            openScroller = ScrollerCompat.create(getContext());
        }

        // Content without a positive id gets id 1, and the menu always gets id 2.
        if (contentView.getId() < 1) {
            contentView.setId(0x1);
        }

        menuView.setId(0x2);
        // The menu starts GONE. Content is added first, and onLayout brings it to the front on
        // every pass.
        menuView.setVisibility(GONE);
        addView(contentView);
        addView(menuView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean onSwipeTouch(final MotionEvent ev) {
        // Every event goes to the gesture detector first, so flungLeft is up to date when the UP
        // is handled.
        gestureDetector.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getX();
                flungLeft = false;
                break;
            case MotionEvent.ACTION_UP:
                // A left fling or a leftward drag past half the menu width opens the menu. A
                // rightward drag past half opens the item fully. Anything shorter closes it and
                // returns false. Example: with a 300 px menu and a down at 400, an up below 250
                // opens the menu and an up above 550 opens fully.
                if (flungLeft || (touchDownX - ev.getX()) > (menuView.getWidth() / 2)) {
                    setLongSwipe(true);
                    openMenu();
                } else if (flungLeft || (touchDownX - ev.getX()) < (-(menuView.getWidth() / 2))) {
                    setLongSwipe(true);
                    openFully();
                } else {
                    setLongSwipe(false);
                    closeItem();
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive offset moves the content left and shows the back view. A negative
                // offset moves it right and shows the front view.
                final int disance = (int) (touchDownX - ev.getX());
                // when open, the offset starts at the menu view width
                layoutContent(state == STATE_OPEN ? (disance + menuView.getWidth()) : disance);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * If the item is currently open.
     *
     * @return true if the item is open
     */
    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * An offset of zero hides the menu; any other offset shows it, with the front or back view
     * chosen by the sign. Example: an offset of 100 lays the content out from -100 to width - 100.
     */
    private void layoutContent(final int offsetX) {
        if (menuView.getVisibility() == GONE) {
            menuView.setVisibility(VISIBLE);
        }

        if (offsetX == 0) {
            menuView.setVisibility(GONE);
        } else if (offsetX < 0) {
            menuView.showFrontView();
        } else {
            menuView.showBackView();
        }

        contentView.layout(-offsetX, contentView.getTop(), contentView.getWidth() - offsetX, getMeasuredHeight());
    }

    @Override
    public void computeScroll() {

        // In the open state the open scroller's X is the offset. Otherwise the offset is
        // closeStartX minus the close scroller's X, which reaches 0 at the end.
        if (state == STATE_OPEN) {
            if (openScroller.computeScrollOffset()) {
                layoutContent(openScroller.getCurrX());
                postInvalidate();
            }
        } else {
            if (closeScroller.computeScrollOffset()) {
                layoutContent(closeStartX - closeScroller.getCurrX());
                postInvalidate();
            }
        }

    }

    public void closeItem() {
        state = STATE_CLOSE;
        // closeStartX is the current offset, and the close scroller runs from 0 up to it over 350
        // ms. Example: content at left -120 gives closeStartX 120, so the offset runs from 120
        // down to 0.
        closeStartX = -contentView.getLeft();
        int smoothCloseDuration = 350;
        closeScroller.startScroll(0, 0, closeStartX, 0, smoothCloseDuration);
        postInvalidate();
    }

    public void openMenu() {
        state = STATE_OPEN;
        final int menuWidth = menuView.getWidth();
        // Scrolls from the current offset to the menu width in 50 ms. Example: an item
        // dragged to 200 with a 300 px menu ends at offset 300.
        final int startX = -contentView.getLeft();
        final int distance = menuWidth - startX;
        final int menuFlingDuration = 50;

        openScroller.startScroll(startX, 0, distance, 0, menuFlingDuration);
        postInvalidate();
    }

    public void openFully() {
        state = STATE_OPEN;

        // Scrolls by minus the content width from the current offset, moving the content to the
        // right across the whole view.
        openScroller.startScroll(-contentView.getLeft(), 0, -contentView.getWidth(), 0, 50);
        postInvalidate();
    }

    /**
     * Gets the contents of the SwipeItemView.
     *
     * @return Gets the View object that is currently in the View that is considered to be the content.
     */
    public View getContentView() {
        return contentView;
    }

    public SwipeItemLayout getMenuView() {
        return menuView;
    }

    private int dpToPx(final int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Every layout pass keeps the content at its current swipe offset.
        final int left = contentView.getLeft();
        contentView.layout(left, 0, left + getMeasuredWidth(), getMeasuredHeight());
        menuView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        bringChildToFront(contentView);
    }

    public boolean isLongSwipe() {
        return longSwipe;
    }

    public void setLongSwipe(final boolean longSwipe) {
        this.longSwipe = longSwipe;
    }

    @Override
    public void onClick(final View v) {
        closeItem();
        // Cancels the delayed dismiss animation that SwipeDismissTouchListener started on this
        // view.
        animate().cancel();
    }

    /**
    * Sets if the item is currently hidden or not.
    * @param hidden Is the item considered hidden due to a pending deletion.
    */
    public void setHidden(final boolean hidden) {
        // Set by SwipeDismissTouchListener after a dismissal; SwipeAdapter sets reused hidden rows
        // GONE.
        this.hidden = hidden;
    }

    /**
     * Is the item currently hidden.
     * @return true once the item has been dismissed.
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Sets if the item is swipeable or not.
     * @param swipe If the item should allow swiping.
     */
    public void setIsSwipable(final boolean swipe) {
        swipeable = swipe;
    }

    /**
    *  Gets if the item view is swipable.
    *  @return If the item view is allowed to swipe, then true otherwise false.
    */
    public boolean isSwipeable() {
        return swipeable;
    }

}

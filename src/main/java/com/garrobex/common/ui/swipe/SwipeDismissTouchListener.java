package com.garrobex.common.ui.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garrobex.common.ui.list.ListItemSource;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Touch listener for list views that lets users dismiss items by swiping them towards the start or end of the list.
 * <p>
 * The listener installs itself as the list's touch and scroll listener and wraps the list's items in a {@link SwipeAdapter}. Touches are passed on
 * unchanged while items are checked, and swiping is paused while the list is being dragged.
 * </p>
 */
public final class SwipeDismissTouchListener implements View.OnTouchListener {


    /**
     * Callback run by the dismiss handler for pending dismissals.
     */
    public static abstract class UndoCallback {

        /**
         * Called when the pending dismiss message is handled.
         */
        public void onPendingDismiss() {
        }

    }

    /**
     * Undo mode the listener is created with.
     */
    public enum UndoMode {

        SINGLE_UNDO,

        MULTI_UNDO,

        COLLAPSED_UNDO
    }

    /**
     * Handler used to call {@link UndoCallback#onPendingDismiss()}.
     */
    private class DismissHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            // Only messages whose what equals pendingMessageWhat run the callbacks. The list is
            // cleared afterwards, so each callback runs once.
            if (msg.what == pendingMessageWhat) {
                for (final UndoCallback undo : pendingUndos) {
                    undo.onPendingDismiss();
                }
                pendingUndos.clear();
            }
        }
    }

    /** Delay before an item swiped towards the start is dismissed, in milliseconds. */
    private static final long UNDO_DELAY_MS = 3000;

    private UndoMode undoMode;

    private boolean undoEnabled;

    /** Is swipe used for ListView Start or End */
    public enum DismissDirection {
        BOTH, START, END
    }

    private int undoDelayMs;

    /** Message what's used to identify the pending dismiss message. */
    private int pendingMessageWhat;

    private String singleItemMessage;
    private String multipleItemsMessage;

    /** The callbacks to call once items have been finally dismissed */
    private List<UndoCallback> pendingUndos;

    /**
     * Handler that runs the pending undo callbacks.
     */
    private Handler mHandler;
    /**
     * Pending dismiss positions; cleared when a dismiss animation is cancelled.
     */
    private SortedSet<Object> pendingPositions;

    /**
     * Number of items whose dismissal has been started.
     */
    private int pendingCount;

    /**
     * Cached ViewConfiguration and system-wide constant values
     */
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationDuration;
    private float density;

    // Fixed properties
    private AbsListView listView;
    private SwipeDismissListener dismissListener;
    /**
     * Starts at 1 so that onTouch reads the list width on the first touch. Any width below 2 is
     * read again on every touch.
     */
    private int viewWidth = 1;
    /**
     * Positions whose delayed dismiss animation was cancelled. The end callback skips these
     * positions and removes them.
     */
    private ArrayList<Integer> pendingRemovals;
    private boolean touchDisabled;

    // Transient properties
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View swipingView;
    private DismissDirection dismissDirection = DismissDirection.BOTH;
    private boolean hasCheckedItems;

    /**
     * Create a new {@link SwipeDismissTouchListener} that will handle input on a {@link AbsListView}.
     *
     * @param listView       The {@link AbsListView} whose items should be dismissable.
     * @param dismissListener The callback to trigger when the user has indicated that she would like to
     *                        dismiss one or more list items.
     * @param itemSource      The Source to pull items from for the list.
     * @param undoMode        The mode of undo action to use for the listview items.
     */
    public SwipeDismissTouchListener(final AbsListView listView, final ListItemSource itemSource, final SwipeDismissListener dismissListener,
                                     final UndoMode undoMode) {

        // Only listView is checked here; itemSource and dismissListener are not.
        if (listView == null) {
            throw new IllegalArgumentException("listview must not be null.");
        }

        mHandler = new DismissHandler();

        pendingPositions = new TreeSet<>();
        pendingCount = 0;

        dismissDirection = DismissDirection.BOTH;

        undoDelayMs = 150;

        singleItemMessage = "Item deleted";
        multipleItemsMessage = "%d items deleted";

        undoEnabled = true;

        this.listView = listView;
        this.dismissListener = dismissListener;
        this.undoMode = undoMode;

        final ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Duration of the animation back to the start position when a swipe falls short.
        animationDuration = listView.getContext().getResources().getInteger(android.R.integer.config_longAnimTime);

        final Resources r = this.listView.getResources();
        final DisplayMetrics metrics = r.getDisplayMetrics();
        density = metrics.density;

        // Replaces the list's own touch and scroll listeners, and replaces its adapter with a
        // SwipeAdapter wrapping itemSource.
        this.listView.setOnTouchListener(this);
        this.listView.setOnScrollListener(createScrollListener());

        this.listView.setAdapter(new SwipeAdapter(this.listView, listView.getContext(), itemSource, this));

        pendingRemovals = new ArrayList<>(10);
    }

    /**
     * Create a new {@link SwipeDismissTouchListener} that will handle input on a {@link AbsListView}.
     *
     * @param listView       The {@link AbsListView} whose items should be dismissable.
     * @param dismissListener The callback to trigger when the user has indicated that she would like to
     *                        dismiss one or more list items.
     * @param itemSource      The Source to pull items from for the list.
     */
    public SwipeDismissTouchListener(final AbsListView listView, final ListItemSource itemSource, final SwipeDismissListener dismissListener) {
        // Uses MULTI_UNDO as the undo mode.
        this(listView, itemSource, dismissListener, UndoMode.MULTI_UNDO);
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    private void setEnabled(final boolean enabled) {
        touchDisabled = !enabled;
    }

    /**
     * Change the direction of swipe recognised by this listener
     *
     * @param dismissDirection New value for the parameter
     */
    public void setDismissDirection(final DismissDirection dismissDirection) {
        this.dismissDirection = dismissDirection;
    }

    /**
     * Returns a scroll listener that pauses swipe handling while the list is being dragged.
     */
    private AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Swiping is paused only while the user drags the list. The fling and idle scroll
                // states enable it again.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // While any item is checked, every event goes straight to the view's own touch handling.
        hasCheckedItems = listView.getCheckedItemCount() > 0;

        // pass touchevent if in ACTION_MODE
        if (hasCheckedItems) {
            return view.onTouchEvent(motionEvent);
        }

        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (touchDisabled) {
                    return false;
                }

                // Raw screen coordinates minus the list's screen position give list-relative
                // coordinates for the hit test. Example: raw (300, 500) with the list at (0, 120)
                // tests the point (300, 380).
                final Rect rect = new Rect();
                final int childCount = listView.getChildCount();
                final int[] listViewCoordinates = new int[2];
                listView.getLocationOnScreen(listViewCoordinates);
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                View child;

                swipingView = null;
                // iterate through child views of the listview to find
                // the view that was touched
                for (int i = 0; i < childCount; i++) {
                    child = listView.getChildAt(i);
                    child.getHitRect(rect);

                    if (rect.contains(x, y)) {
                        swipingView = child;
                        break;
                    }

                }

                // if there is a view that was touched, process that view
                if (swipingView != null) {
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    // downPosition is only updated while the touched view still has a parent.
                    if (swipingView.getParent() != null) {
                        downPosition = listView.getPositionForView(swipingView);
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                    }
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                } else {
                    // if there is no swipeable view that was touched, pass touchevent
                    // to be handled upstream
                    return view.onTouchEvent(motionEvent);
                }

                if (swipingView instanceof SwipeItemView) {
                    // if the swiping view is already fully opened, do not close the swiping view
                    final SwipeItemView curSwipeItemView = (SwipeItemView) swipingView;
                    // A touch on an open item is consumed and swipingView is cleared, so the MOVE
                    // and UP events that follow return early.
                    if (curSwipeItemView.isOpen()) {
                        // close the action view instead of starting a scroll
                        swipingView = null;
                        return true;
                    } else if (!curSwipeItemView.isSwipeable()) {
                        // if the row is not swipable, do not handle horizontal touch event
                        velocityTracker.recycle();
                        velocityTracker = null;
                        // With velocityTracker cleared, later MOVE and UP events of this gesture
                        // fall through without swiping.
                        return false;
                    } else {
                        // if the row is swipable, pass touch events to the swiping view to update the UI
                        ((SwipeItemView) swipingView).onSwipeTouch(motionEvent);
                        // The DOWN goes both to the item and to the list, so the list can still
                        // scroll or click.
                        view.onTouchEvent(motionEvent);
                        return true;
                    }
                } else {
                    // If the view is not a SwipeItemView, pass event upstream
                    return view.onTouchEvent(motionEvent);
                }
            }

            case MotionEvent.ACTION_UP: {
                if (swipingView == null) {
                    return true;
                }

                if (velocityTracker == null || !(swipingView instanceof SwipeItemView) || ((SwipeItemView) swipingView).isOpen()) {
                    // if the action view is open, don't do anythong
                    break;
                }

                final float deltaX = motionEvent.getRawX() - downX;
                // A swipe against the allowed direction ends the gesture and hands the UP to the
                // list.
                if (!canSwipe(deltaX)) {
                    resetTouchState();
                    return view.onTouchEvent(motionEvent);
                }

                velocityTracker.addMovement(motionEvent);
                // Velocities are in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                final float velocityX = Math.abs(velocityTracker.getXVelocity());
                final float velocityY = Math.abs(velocityTracker.getYVelocity());

                boolean dismissRight = false;
                // Past half the width, the sign of the drag decides the direction. Otherwise a
                // mostly horizontal fling within the system limits counts as rightwards only if it
                // moved at least 20% of the width. Example: a width of 1080 gives limits of 540
                // and 216 px.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX && swiping) {
                    dismissRight = (deltaX >= (viewWidth * 0.2f) && velocityTracker.getXVelocity() > 0);
                }

                // Anything not decided as rightwards, including short or slow swipes, counts as
                // START.
                final DismissDirection direction = (dismissRight) ? DismissDirection.END : DismissDirection.START;
                final SwipeItemView currentItem = (swipingView instanceof SwipeItemView) ? (SwipeItemView) swipingView : null;
                if (currentItem != null) {
                    currentItem.onSwipeTouch(motionEvent);
                }

                // Whether to dismiss depends on the item's own long-swipe result for this UP, not
                // on the direction test above.
                if (currentItem != null && currentItem.isLongSwipe()) {

                    final View swipedView = swipingView;

                    // Copied here because resetTouchState clears downPosition and swipingView
                    // before the animation callbacks run.
                    final int position = downPosition;

                    // pendingCount counts started dismissals and only goes down when an animation
                    // is cancelled.
                    pendingCount++;

                    if (direction == DismissDirection.END) {
                        dismissItem(swipedView, position, direction);
                    } else {

                        // A START dismissal waits UNDO_DELAY_MS (3 s) and then slides out over 150
                        // ms, which leaves time for undo to cancel it.
                        swipingView.animate().translationX(dismissRight ? viewWidth : -viewWidth).setStartDelay(UNDO_DELAY_MS).setDuration(150)

                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(final Animator animator) {

                                        // Dismiss unless the item was restored in the meantime
                                        if (!pendingRemovals.contains(position)) {

                                            dismissItem(swipedView, position, direction);
                                        } else {

                                            // dismissed view has already restored itself
                                            pendingRemovals.remove(Integer.valueOf(position));
                                        }

                                    }

                                    @Override
                                    public void onAnimationCancel(final Animator animator) {
                                        pendingCount--;

                                        // animator has been cancelled so it won't call onAnimationEnd
                                        pendingRemovals.add(position);

                                        // Cancelling clears every pending position, not just this
                                        // one.
                                        pendingPositions.clear();
                                    }
                                });
                    }
                } else {
                    // Did not swipe far enough to get to dismiss, animate back to starting point
                    swipingView.animate().translationX(0).alpha(1).setDuration(animationDuration).setListener(null);
                }

                // State is reset before the UP is handed to the list, so the next gesture starts
                // fresh.
                resetTouchState();
                return view.onTouchEvent(motionEvent);
            }

            case MotionEvent.ACTION_CANCEL: {
                resetTouchState();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (swipingView == null) {
                    return true;
                }

                if (velocityTracker == null || touchDisabled || !(swipingView instanceof SwipeItemView) || ((SwipeItemView) swipingView).isOpen()) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                final float deltaX = motionEvent.getRawX() - downX;
                final float deltaY = motionEvent.getRawY() - downY;

                if (canSwipe(deltaX)) {
                    // Swiping starts only once horizontal movement exceeds touchSlop while
                    // vertical movement stays within it. The list is then told not to intercept
                    // and is sent a CANCEL, so it stops its own scroll or press.
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) <= touchSlop) {
                        swiping = true;
                        listView.requestDisallowInterceptTouchEvent(true);
                        final MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        listView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                } else {
                    // Since it's not within the bounds of the swipe direction,
                    // set the downX to the x position of motionEvent
                    downX = motionEvent.getRawX();
                }

                // Once swiping, every MOVE is consumed; before that the event returns false.
                if (swiping) {
                    // Pass event to swiping view to update the UI
                    if (swipingView instanceof SwipeItemView) {
                        ((SwipeItemView) swipingView).onSwipeTouch(motionEvent);
                    }

                    return true;
                }

                break;
            }

            default:
                break;
        }
        return false;
    }

    /**
     * Runs at the end of each gesture. downY is not cleared; the next DOWN sets it again.
     */
    private void resetTouchState() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        swipingView = null;
        downPosition = AbsListView.INVALID_POSITION;
        swiping = false;
    }

    /**
     * getLayoutDirection needs API 17, so earlier versions are treated as left-to-right. Example:
     * with END on an RTL list, a leftward drag (deltaX -50) gives -1 * -50 > 0 and is allowed.
     * BOTH allows any deltaX, including zero.
     */
    private boolean canSwipe(final float deltaX) {
        // if we are on a RTL locale, invert the swipe directions
        final int viewDirection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && listView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) ? -1 : 1;

        switch (dismissDirection) {
            case END:
                return viewDirection * deltaX > 0;
            case START:
                return viewDirection * deltaX < 0;
            case BOTH:
            default:
                return true;
        }
    }

    /**
     * Notifies the dismiss listener of the item at the given position and marks the item view as hidden.
     *
     */
    private void dismissItem(final View dismissView, final int dismissPosition, final DismissDirection direction) {

        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        // The listener is only told while the list is attached, and its Selectable argument is
        // always null. The view is marked hidden either way, so SwipeAdapter sets it GONE when it
        // is reused.
        if (listView.isAttachedToWindow()) {
            if (direction == DismissDirection.START) {
                dismissListener.onDismissedAtStart(null,  listView.getItemAtPosition(dismissPosition));
            } else if (direction == DismissDirection.END) {
                dismissListener.onDismissedAtEnd(null,  listView.getItemAtPosition(dismissPosition));
            }

        }

        ((SwipeItemView) dismissView).setHidden(true);
    }
}

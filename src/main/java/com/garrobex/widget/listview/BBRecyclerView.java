package com.garrobex.widget.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclass of RecyclerView that adds event listeners.
 */
@SuppressLint("Instantiatable")
class BBRecyclerView extends RecyclerView {
    /**
     * Must be set before any touch event or child addition arrives; only requestChildFocus
     * tolerates a null listener.
     */
    private TouchEventListener eventListener;

    public BBRecyclerView(Context context) {
        super(context);
    }

    public BBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BBRecyclerView(Context context, TouchEventListener listener) {
        super(context);
        this.eventListener = listener;
    }

    /**
     * Sets the event listener.
     *
     * @param listener The event listener to use.
     */
    public void setEventListener(TouchEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // RecyclerView decides first, and the listener is asked only when RecyclerView does not
        // already intercept, because || short-circuits.
        return super.onInterceptTouchEvent(e) ||
                eventListener.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touchpad events are not offered to the listener.
        if (e.getSource() != InputDevice.SOURCE_TOUCHPAD &&
                eventListener.onTouchEvent(e)) {
            // An event the listener consumes never reaches RecyclerView's own touch handling, so
            // it cannot also scroll the list.
            return true;
        }

        return super.onTouchEvent(e);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // The listener is told only after the parent has recorded the new focused child.
        super.requestChildFocus(child, focused);

        if (eventListener != null) {
            eventListener.onChildFocusRequested(child, focused);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every add path, including the addViewInLayout ones used during layout, notifies the
        // listener after the child is attached.
        super.addView(child, index, params);
        eventListener.onChildrenChanged();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        eventListener.onChildrenChanged();
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        eventListener.onChildrenChanged();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        eventListener.onChildrenChanged();
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        eventListener.onChildrenChanged();
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        // The result of the parent call is kept so it can be returned unchanged after the listener
        // runs.
        boolean rv = super.addViewInLayout(child, index, params);
        eventListener.onChildrenChanged();
        return rv;
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        boolean rv = super.addViewInLayout(child, index, params, preventRequestLayout);
        eventListener.onChildrenChanged();
        return rv;
    }

    /**
     * Used to share touch event tracking among the BBRecyclerView and all item views.
     */
    public interface TouchEventListener {
        /**
         * Called when a child of BBRecyclerView is about to take focus from their parent.
         *
         * @param child   the child of this ViewParent requesting focus, or null if the
         *                immediate child of this ViewParent in the hierarchy is not a ViewParent
         * @param focused the view within this ViewParent that is requesting focus
         */
        void onChildFocusRequested(View child, View focused);

        /**
         * Called when the BBRecyclerView is about to handle a touch event.
         *
         * @param e The touch event for event dispatch.
         * @return True if the BBRecyclerView should handle the touch event.
         */
        boolean onInterceptTouchEvent(MotionEvent e);

        /**
         * Called when the BBRecyclerView has been notified of a touch event.
         *
         * @param e The touch event.
         * @return True if the event was handled by the listener.
         */
        boolean onTouchEvent(MotionEvent e);

        /**
         * Called when the BBRecyclerView has been notified that we added a child.
         */
        void onChildrenChanged();
    }

    /**
     * Returns whether the ListView is scrolled to the top.
     */
    boolean isAtTop() {
        // An offset of 0 means no content lies above the visible area.
        return computeVerticalScrollOffset() == 0;
    }

    /**
     * Returns whether the ListView is scrolled to the bottom.
     */
    boolean isAtBottom() {
        // For example, offset 300 plus extent 500 reaches range 800, so the list is at the bottom;
        // >= also counts an offset that overshoots the range.
        return computeVerticalScrollOffset() + computeVerticalScrollExtent() >= computeVerticalScrollRange();
    }
}

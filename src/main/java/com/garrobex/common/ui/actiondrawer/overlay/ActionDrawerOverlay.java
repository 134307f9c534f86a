package com.garrobex.common.ui.actiondrawer.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.common.ui.CommonUiResources;

/**
 * This class is responsible for displaying a visual overlay for the ActionDrawer UI.
 */
public abstract class ActionDrawerOverlay extends ViewPager {

    /** Called when the ActionDrawerOverlay has finished displaying. */
    public interface OverlayFinishListener {
        void onOverlayFinished();
    }

    protected ActionDrawerAdapter adapter;

    /** The color to use for content in the ActionDrawerOverlay. */
    protected final int accentColor;

    /** The string to use for the progress display between pages in the overlay */
    protected final String progressText;

    /** This object will be notified when this view closes. */
    private OverlayFinishListener finishListener;

    protected Activity activity;
    protected ViewGroup contentView;
    protected Resources resources;

    public ActionDrawerOverlay(Context context) {
        this(context, null);
    }

    public ActionDrawerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; any other context throws ClassCastException here.
        activity = (Activity)context;
        resources = activity.getResources();
        // This is the activity's content frame under the window's decor view.
        contentView =
            activity.getWindow().getDecorView().findViewById(android.R.id.content);

        accentColor = resources.getColor(CommonUiResources.ColorRes.minion_yellow_900);
        progressText = resources.getString(CommonUiResources.ResString.commonui_learning_overlay_progress);
    }

    public void setAdapter(ActionDrawerAdapter adapter) {
        // The adapter is also kept with its concrete type for subclasses.
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    /** All touch events are intercepted by the ActionDrawerOverlay. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to onTouchEvent below, so child pages and the pager's
        // swipe handling never receive it. Pages change only through setCurrentItem.
        return true;
    }

    /** Any touch dismisses the ActionDrawerOverlay. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dismiss();
        }
        return true;
    }

    /** Set the OverlayFinishListener to be notified when the user closes this overlay. */
    public void setOverlayFinishListener(OverlayFinishListener listener) {
        finishListener = listener;
    }

    public void dismiss() {
        setVisibility(View.GONE);
        // Going back to page 0 makes the overlay start at the first page when it is shown again.
        setCurrentItem(0);
        if (finishListener != null) {
            finishListener.onOverlayFinished();
        }
    }

    /**
     * Dismiss, remove from parent.
     */
    public void removeFromParent() {
        // dismiss runs before detaching, so the finish listener is called while the view still has
        // its parent.
        dismiss();
        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public boolean isVisible() {
        return (getVisibility() == View.VISIBLE);
    }
}

package com.garrobex.ui.simpleactivity;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Utility class to help make full-screen, dialog style SimpleActivities. */
public class SimpleActivityDelegate {
    /** Default dimensions for Dialog-like border. */
    public static final int dialogFrameMargin = R.dimen.simpleactivity_dialog_frame_default_margin;
    public static final int dialogFrameBackground = R.color.simpleactivity_dialog_frame_default_background;

    protected final Activity activity;

    /** Let the content of a given activity be laid out behind the system bars. */
    public static void enableFullscreen(Activity activity) {
        // This looks up the content container, which must already exist when this is called.
        View decorView = activity.findViewById(android.R.id.content);
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /** Basic Constructor that requires an Activity. */
    public SimpleActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set this SimpleActivity to full-screen layout.
     *
     * Override this method if you have other ideas of what SimpleActivities should
     * do by default.
     */
    public void applyFullscreen() {
        enableFullscreen(activity);
    }

    /** Helper method to set up a content view with the right styling. */
    public void createContentFrame() {
        // The same margin is applied on all four sides.
        Rect padding = getFramePadding();
        FrameLayout frame = new FrameLayout(activity);
        // The Fragment is placed by this id, so the frame must carry it before ensureFragment
        // runs.
        frame.setId(R.id.simpleactivity_dialog_content);
        frame.setBackgroundColor(getFrameBackgroundColor());
        frame.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        // This replaces any current content view. The frame fills the window and the padding forms
        // the border.
        activity.setContentView(frame,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Rect getFramePadding() {
        // getDimension returns pixels as a float and the cast truncates, so 16.8px becomes 16.
        int margin = (int) activity.getResources().getDimension(dialogFrameMargin);
        return new Rect(margin, margin, margin, margin);
    }

    public int getFrameBackgroundColor() {
        // ContextCompat resolves the colour resource the same way on every API level.
        return ContextCompat.getColor(activity, dialogFrameBackground);
    }
}

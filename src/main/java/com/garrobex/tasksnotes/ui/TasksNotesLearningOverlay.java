package com.garrobex.tasksnotes.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.common.ui.actiondrawer.overlay.ActionDrawerAdapter;
import com.garrobex.common.ui.actiondrawer.overlay.ActionDrawerOverlay;
import com.garrobex.widget.callout.CalloutLayer;
import com.garrobex.widget.callout.OverlayView;

/**
 * The learning overlay of the tasks and notes screens, placed in a layout under the id
 * tasksNotesLearningOverlay. The list screen asks it whether it is showing.
 */
public class TasksNotesLearningOverlay extends ActionDrawerOverlay {

    public TasksNotesLearningOverlay(Context context) {
        super(context);
    }

    public TasksNotesLearningOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the tips until they were closed once; the Help screen's "reset tips" removes the
     * preference that records it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences.getBoolean("learning_overlay_done", false)) {
            setVisibility(GONE);
            return;
        }
        setOverlayFinishListener(new OverlayFinishListener() {
            @Override
            public void onOverlayFinished() {
                preferences.edit().putBoolean("learning_overlay_done", true).apply();
            }
        });
        setAdapter(new TipsAdapter());
        setVisibility(VISIBLE);
    }

    /**
     * The one page of tips: a hint pointing at the bottom bar, on a callout layer.
     */
    private class TipsAdapter extends ActionDrawerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View createItemView(ViewGroup container, int position) {
            CalloutLayer layer = new CalloutLayer(activity);
            OverlayView tip = new OverlayView(activity,
                    resources.getString(R.string.tasksnotesui_learning_overlay_title),
                    resources.getString(R.string.tasksnotesui_learning_overlay_text));
            View bottomBar = activity.findViewById(R.id.notes_bottom_drawer);
            if (bottomBar != null) {
                tip.highlightView(bottomBar, OverlayView.HighlightShape.RECTANGLE, true);
            }
            layer.showOverlay(tip);
            return layer;
        }
    }
}

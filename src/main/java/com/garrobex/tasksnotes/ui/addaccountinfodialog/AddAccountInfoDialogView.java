/*
 * Custom frame view that reads two styled XML attributes, inflates a fixed dialog layout into
 * itself, then applies those values to the inflated children. The attributes are read before
 * inflation and the views updated after it, because updateViews finds children by id. If a child
 * is missing, that update is skipped without error.
 */
package com.garrobex.tasksnotes.ui.addaccountinfodialog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrobex.tasksnotes.ui.TasksNotesResources;

public class AddAccountInfoDialogView extends FrameLayout {

    /**
     * Zero means no info text was given; updateViews only replaces the layout's text when this is
     * above zero.
     */
    private int infoTextResId = 0;
    /**
     * When false, the unsupported-account notice is shown; when true, it is set to GONE.
     */
    private boolean showHotmail = false;

    public AddAccountInfoDialogView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        inflate(getContext(), TasksNotesResources.layout.tasksnotesui_dialog_add_account_info, this);

        updateViews();
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        final Resources.Theme theme = context.getTheme();
        final TypedArray a = theme.obtainStyledAttributes(attrs, TasksNotesResources.styleable.AddAccountInfoDialogView, 0, 0);

        // Only attributes actually set on the view are visited, so unset ones keep the field
        // defaults above.
        for (int i = 0; i < a.getIndexCount(); ++i) {
            final int attr = a.getIndex(i);
            if (attr == TasksNotesResources.styleable.AddAccountInfoDialogView_infoText) {
                // The current value is passed as the fallback, so a non-resource value leaves the
                // field unchanged.
                infoTextResId = a.getResourceId(attr, infoTextResId);
            } else if (attr == TasksNotesResources.styleable.AddAccountInfoDialogView_showHotmail) {
                showHotmail = a.getBoolean(attr, showHotmail);
            }
        }

        a.recycle();
    }

    private void setViewVisible(final int viewId, final boolean visible) {
        final View v = findViewById(viewId);
        // A layout without this id is skipped rather than causing a failure.
        if (v != null) {
            v.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void updateViews() {
        final TextView tvInfo = findViewById(TasksNotesResources.id.textViewInfo);
        if (tvInfo != null && infoTextResId > 0) {
            tvInfo.setText(infoTextResId);
        }

        setViewVisible(TasksNotesResources.id.textViewUnsupported, !showHotmail);
    }
}

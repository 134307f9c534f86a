/*
 * Custom frame view that takes its android:text attribute as a string resource id, inflates a
 * one-item layout into itself and shows that text as the account-type title. The attribute is read
 * before inflation, so the id is already known when updateViews runs on the new children.
 */
package com.garrobex.tasksnotes.ui.addaccountinfodialog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrobex.tasksnotes.ui.TasksNotesResources;

public class SupportedAccountTypeItem extends FrameLayout {

    private int accountTypeResId = 0;

    public SupportedAccountTypeItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

        inflate(getContext(), TasksNotesResources.layout.tasksnotesui_supported_account_type_item, this);

        updateViews();
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        final Resources.Theme theme = context.getTheme();
        final TypedArray a = theme.obtainStyledAttributes(attrs, TasksNotesResources.styleable.SupportedAccountTypeItem, 0, 0);

        // The loop stops at the first text attribute, the only one it looks for.
        for (int i = 0; i < a.getIndexCount(); ++i) {
            final int attr = a.getIndex(i);
            if (attr == TasksNotesResources.styleable.SupportedAccountTypeItem_android_text) {
                accountTypeResId = a.getResourceId(attr, accountTypeResId);
                break;
            }
        }

        a.recycle();
    }

    private void updateViews() {
        final TextView tvTitle = findViewById(TasksNotesResources.id.textViewAccountType);
        // A zero id means the attribute was absent or was not a resource reference, so the
        // layout's default title is kept.
        if (tvTitle != null && accountTypeResId != 0) {
            tvTitle.setText(accountTypeResId);
        }
    }

}

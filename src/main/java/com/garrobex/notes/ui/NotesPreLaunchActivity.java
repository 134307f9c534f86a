/*
 * On exit, logs and starts IntroductoryActivity, which then shows the intro slides or forwards
 * straight to the note list.
 */
package com.garrobex.notes.ui;

import android.content.Intent;

import com.garrobex.common.log.Logger;
import com.garrobex.tasksnotes.ui.TasksNotesBaseActivity;

public class NotesPreLaunchActivity extends TasksNotesBaseActivity {
    private static final String TAG = NotesPreLaunchActivity.class.getSimpleName();

    @Override
    public void prepareForExit() {
        Logger.info(TAG, "Launching the main note list activity");
        startActivity(new Intent(this, IntroductoryActivity.class));
    }
}

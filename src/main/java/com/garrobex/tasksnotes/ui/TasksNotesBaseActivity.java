package com.garrobex.tasksnotes.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the activities that only hand on to another screen: once created, the activity
 * prepares its exit (for instance starts the next screen) and finishes.
 */
public abstract class TasksNotesBaseActivity extends AppCompatActivity {

    /**
     * Called once when the activity is created, just before it finishes.
     */
    public abstract void prepareForExit();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareForExit();
        finish();
    }
}

package com.garrobex.tasksnotes.ui.list;

import android.os.Bundle;

import com.garrobex.tasksnotes.ui.filter.FolderFilter;

import java.lang.ref.WeakReference;

/**
 * The main list screen as the rest of the app reaches it: it keeps the running instance, so that
 * a broadcast about folders can find it, and refreshes the list when the folders allowed change.
 */
public abstract class MainActivity extends MainListActivity {
    private static WeakReference<MainActivity> instance;

    /**
     * Returns the main screen while it exists, else null.
     */
    public static MainActivity getInstance() {
        return instance != null ? instance.get() : null;
    }

    /**
     * Makes the filter current and refreshes the running main screen's list.
     */
    public static void refreshFolders(FolderFilter filter) {
        FolderFilter.setCurrent(filter);
        final MainActivity activity = getInstance();
        if (activity != null) {
            activity.refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
    }

    @Override
    protected void onDestroy() {
        if (getInstance() == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

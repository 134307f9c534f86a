package com.garrobex.tasksnotes.ui.list;

import android.os.Bundle;

import com.garrobex.tasksnotes.ui.filter.FolderFilter;

import java.lang.ref.WeakReference;

/**
 * The main list screen as the rest of the app reaches it: it keeps the running instance, so that
 * a broadcast about folders can find it.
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
     * Makes the filter current: the folder pickers and the folder field show the folders it
     * accepts from now on.
     */
    public static void refreshFolders(FolderFilter filter) {
        FolderFilter.setCurrent(filter);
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

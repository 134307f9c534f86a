/*
 * Broadcast receiver that, on any intent, reloads the folder filter and pushes it to the running
 * main list screen, or only logs when there is none.
 */
package com.garrobex.tasksnotes.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.common.core.util.LogUtils;

import com.garrobex.tasksnotes.ui.filter.FolderFilter;
import com.garrobex.tasksnotes.ui.list.MainActivity;

/**
 * Receiver to signal when folder aspects change, such as permissions.
 */
public class FolderPermissionsChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final MainActivity activity = MainActivity.getInstance();
        // With no instance, the broadcast is dropped and the filter is never loaded, since loading
        // needs the live activity as its context.
        if (activity == null) {
            LogUtils.info("TasksNotesCommon", "MainActivity not running... ignoring folders permissions broadcast");
        } else {
            MainActivity.refreshFolders(FolderFilter.load(activity));
        }
    }
}

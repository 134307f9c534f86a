package com.garrobex.common.ui.check;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Build;

public class DialogFragmentUtils{

    /**
     * Does nothing when the dialog is already added or the state is already saved.
     */
    public static void showDialogSafely(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
        try {
            if (!dialog.isAdded() && !isStateSaved(fragmentManager)) {
                dialog.show(fragmentManager, tag);
            }
        } catch (IllegalStateException e) {
            // An exception triggered here as a safety check in case the state is saved after
            // isStateSaved is called and before the FragmentTransaction is committed.
            e.printStackTrace();
        }
    }

    private static boolean isStateSaved(FragmentManager fragmentManager) {
        // FragmentManager.isStateSaved exists only from API 26. On older releases the check
        // reports false, and the catch above handles a state that is already saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return fragmentManager.isStateSaved();
        } else {
            return false;
        }
    }
}

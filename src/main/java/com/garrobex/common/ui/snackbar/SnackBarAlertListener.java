package com.garrobex.common.ui.snackbar;

import android.os.Bundle;

import com.garrobex.widget.alertview.AlertListener;

/**
 * Alert listener that also writes its own state into the saved instance bundle.
 */
public interface SnackBarAlertListener extends AlertListener {

    /**
     * Saves the alert state into the given bundle when the host activity saves its instance state.
     */
    void saveState(Bundle bundle);
}

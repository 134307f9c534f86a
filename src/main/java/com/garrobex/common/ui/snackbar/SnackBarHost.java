package com.garrobex.common.ui.snackbar;

/**
 * Interface for hosting SnackBar alerts. Provides interface for showing and hiding the SnackBar alerts.
 * 
 */
public interface SnackBarHost {

    /**
     * Shows a snack bar alert with a message, action text and optional listener.
     */
    public void showSnackBar(String message, String actionText, SnackBarAlertListener listener);

    void dismissSnackBar();
}

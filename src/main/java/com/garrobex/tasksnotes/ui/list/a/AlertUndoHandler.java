/*
 * Drives an undoable action shown in a snackbar alert. Showing the alert applies a filter
 * criterion that hides the affected items, dismissal performs the action, and the neutral button
 * undoes it. The active flag links the last two: once undone, any later dismissal does nothing.
 */
package com.garrobex.tasksnotes.ui.list.a;

import android.content.Context;

import com.garrobex.common.ui.snackbar.SnackBarAlertListener;
import com.garrobex.common.ui.snackbar.SnackBarHost;
import com.garrobex.widget.alertview.Alert;
import com.garrobex.widget.alertview.AlertListener;

/**
 * {@link com.garrobex.common.ui.snackbar.SnackBarAlertListener} that handles items in an alert
 * view being temporarily removed from lists until the user has confirmed its action or undone
 * it.
 */
public abstract class AlertUndoHandler implements SnackBarAlertListener {
    protected final Context mContext;
    private final SnackBarHost controller;
    /**
     * Set false only by the neutral trigger and never reset.
     */
    private boolean active = true;

    public AlertUndoHandler(Context context, SnackBarHost controller) {
        this.mContext = context;
        com.google.common.base.Preconditions.checkNotNull(this.mContext, "Context cannot be null.");
        this.controller = controller;
        com.google.common.base.Preconditions.checkNotNull(this.controller, "Controller cannot be null.");
    }

    protected abstract void applyCriterion();

    @Override
    public void onShow(Alert alert) {
        applyCriterion();
    }

    protected abstract void onConfirmed();

    protected abstract void performAction();

    protected abstract void clearCriterion(boolean deferCommit);

    @Override
    public void onDismiss(Alert alert, AlertListener.DismissReason reason) {
        if (active) {
            onConfirmed();
            performAction();
            // The commit is deferred, so the filter removal is only queued here and is applied at
            // the next commit.
            clearCriterion(true);
        }
    }

    @Override
    public void onTrigger(Alert alert, AlertListener.Trigger trigger) {
        if (trigger == AlertListener.Trigger.BUTTON_NEUTRAL) {
            // Cleared before dismissing the snackbar so that the dismissal which may follow skips
            // the action; the immediate commit makes the items reappear.
            active = false;
            clearCriterion(false);
            controller.dismissSnackBar();
        }
    }

}

package com.garrobex.concierge;

/**
 * Receives the result of the API Concierge check of the platform permissions.
 */
public interface PermissionCheckCallback {

    /**
     * Called when the asynchronous permission check has completed.
     *
     * @param result the result of the check
     */
    void onPermissionCheckResult(ConciergePermissionCheckResult result);
}

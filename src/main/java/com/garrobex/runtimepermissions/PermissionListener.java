package com.garrobex.runtimepermissions;

/**
 * Receives the outcome of a {@link PermissionRequest}.
 */
public interface PermissionListener {

    /**
     * Every permission of the request is granted.
     *
     * @param request the request
     */
    void onPermissionsGranted(PermissionRequest request);

    /**
     * The request failed because a permission it requires (a mandatory one, or any one when
     * all are required) was denied.
     *
     * @param request the request
     * @param denied  the denied permissions
     */
    void onPermissionsDenied(PermissionRequest request, RuntimePermission[] denied);

    /**
     * Only some optional permissions were denied. By default handled like a full grant.
     *
     * @param request the request
     * @param granted the granted permissions
     */
    default void onPermissionsPartiallyGranted(PermissionRequest request, RuntimePermission[] granted) {
        onPermissionsGranted(request);
    }

    /**
     * The permissions could not be asked for, for instance because the activity was finishing.
     * By default handled like a denial.
     *
     * @param request the request
     * @param denied  the permissions that were not granted
     */
    default void onPermissionsFailed(PermissionRequest request, RuntimePermission[] denied) {
        onPermissionsDenied(request, denied);
    }
}

package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for runtime permissions. Permissions that are granted already and need not be
 * shown are answered at once; the others are asked for by {@link PermissionRequestActivity}.
 */
public final class PermissionManager {

    static final String EXTRA_REQUEST_ID = "com.garrobex.runtimepermissions.extra.REQUEST_ID";

    /** Requests waiting for the user, by id. */
    private static final SparseArray<PermissionRequest> pending = new SparseArray<>();
    private static int nextId = 1;

    private PermissionManager() {
    }

    /**
     * Asks for the permissions of the request and tells its listener the outcome.
     *
     * @param request the request
     */
    public static void requestPermissions(PermissionRequest request) {
        Activity activity = request.getActivity();
        if (activity == null || activity.isFinishing()) {
            request.getListener().onPermissionsFailed(request, toArray(request.getPermissions()));
            return;
        }
        if (toAsk(activity, request).isEmpty()) {
            request.getListener().onPermissionsGranted(request);
            return;
        }
        int id;
        synchronized (pending) {
            id = nextId++;
            pending.put(id, request);
        }
        activity.startActivity(new Intent(activity, PermissionRequestActivity.class)
                .putExtra(EXTRA_REQUEST_ID, id));
    }

    /**
     * @return the permissions of the request the user must be asked about: those always shown and
     * those not granted
     */
    static List<RuntimePermission> toAsk(Context context, PermissionRequest request) {
        List<RuntimePermission> result = new ArrayList<>();
        for (RuntimePermission permission : request.getPermissions()) {
            if (permission.isAlwaysShown() || !isGranted(context, permission.getName())) {
                result.add(permission);
            }
        }
        return result;
    }

    static boolean isGranted(Context context, String name) {
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    /** @return the waiting request with the id, or null */
    static PermissionRequest getRequest(int id) {
        synchronized (pending) {
            return pending.get(id);
        }
    }

    /**
     * Tells the listener of the waiting request the outcome and forgets the request.
     *
     * @param id     the request id
     * @param denied the permissions the user or the system denied
     */
    static void finishRequest(int id, List<RuntimePermission> denied) {
        PermissionRequest request;
        synchronized (pending) {
            request = pending.get(id);
            pending.remove(id);
        }
        if (request == null) {
            return;
        }
        if (denied.isEmpty()) {
            request.getListener().onPermissionsGranted(request);
        } else if (request.isRequireAll() || hasMandatory(denied)) {
            request.getListener().onPermissionsDenied(request, toArray(denied));
        } else {
            List<RuntimePermission> granted = new ArrayList<>(request.getPermissions());
            granted.removeAll(denied);
            request.getListener().onPermissionsPartiallyGranted(request, toArray(granted));
        }
    }

    static boolean hasMandatory(List<RuntimePermission> permissions) {
        for (RuntimePermission permission : permissions) {
            if (permission.isMandatory()) {
                return true;
            }
        }
        return false;
    }

    private static RuntimePermission[] toArray(List<RuntimePermission> permissions) {
        return permissions.toArray(new RuntimePermission[permissions.size()]);
    }
}

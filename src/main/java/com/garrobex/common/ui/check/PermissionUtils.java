/*
 * Runs the app's own runtime-permission request when the platform does not skip that flow, asking
 * for the internet permission with a reason built from the app's label. The listener ends the
 * activity and removes its task unless every requested permission is granted. It also tells
 * whether an activity belongs to the permission flow, so callers can treat those screens apart
 * from the rest.
 */
package com.garrobex.common.ui.check;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.garrobex.common.PlatformUtils;
import com.garrobex.common.ui.CommonUiResources.ResString;
import com.garrobex.runtimepermissions.BbciSkullAndCrossbonesActivity;
import com.garrobex.runtimepermissions.LearnMoreActivity;
import com.garrobex.runtimepermissions.PermissionListener;
import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.PermissionRequest;
import com.garrobex.runtimepermissions.PermissionRequestActivity;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utils for runtime permissions.
 */
public final class PermissionUtils {
    public static void requestPermissions(Activity activity) {
        // This is the opposite of DeviceUtils.needsPermissionFlow, so past this point
        // addInternetPermission always adds the internet entry.
        if (PlatformUtils.skipsPermissionFlow()) {
            return;
        }
        ArrayList<RuntimePermission> permissions = new ArrayList<>();
        addInternetPermission(activity, permissions);

        // Granting everything needs no action; denial or a partial grant closes the activity and
        // its task, so the app never runs without the permission.
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionsGranted(PermissionRequest pr) {
                // Do nothing.
            }

            @Override
            public void onPermissionsDenied(PermissionRequest pr, RuntimePermission[] denied) {
                activity.finishAndRemoveTask();
            }

            @Override
            public void onPermissionsPartiallyGranted(PermissionRequest pr, RuntimePermission[] granted) {
                activity.finishAndRemoveTask();
            }
        };
        // setRequireAll(true) treats the request as one unit, which is why a partial grant reaches
        // the listener separately from a full grant.
        PermissionRequest.PermissionRequestBuilder builder =
                new PermissionRequest.PermissionRequestBuilder(activity, permissions, listener)
                        .setRequireAll(true)
                        .setShowLearnMore(true);

        PermissionManager.requestPermissions(builder.build());
    }

    /**
     * True only for the three activity classes of the runtime-permission library named here; any
     * other activity gives false.
     */
    public static boolean isPermissionActivity(Activity activity){
        return activity instanceof PermissionRequestActivity
                || activity instanceof LearnMoreActivity
                || activity instanceof BbciSkullAndCrossbonesActivity;
    }

    /**
     * Adds Internet Permission to the permission list.
     *
     * Only done when the application has to run the permission flow itself.
     * @param context Context
     * @param permissions List of RuntimePermissions to add Internet to
     */
    public static void addInternetPermission(Context context, List<RuntimePermission> permissions) {
        if (DeviceUtils.needsPermissionFlow()) {
            // Removing through the iterator avoids ConcurrentModificationException and drops every
            // internet entry, duplicates included, so exactly one remains after the add below.
            for (Iterator<RuntimePermission> iterator = permissions.iterator(); iterator.hasNext(); ) {
                RuntimePermission rp = iterator.next();
                if (Manifest.permission.INTERNET.equals(rp.getName())) {
                    // If permission list already has internet permission. Remove it from the
                    // list and add back again to refresh the reason used.
                    iterator.remove();
                }
            }
            // labelRes is the resource id of the application's label, whose text fills the
            // placeholder in the reason string.
            int stringId = context.getApplicationInfo().labelRes;
            // Mandatory and always shown, so the request is never treated as optional by the
            // permission flow.
            permissions.add(new RuntimePermission.RuntimePermissionBuilder(Manifest.permission.INTERNET)
                    .setReason(
                        String.format(context.getString(ResString.commonui_request_permission_internet),
                            context.getString(stringId)))
                    .setMandatory(true)
                    .setAlwaysShown(true)
                    .build());
        }
    }
}

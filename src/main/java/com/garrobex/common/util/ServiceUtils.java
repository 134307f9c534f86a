package com.garrobex.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starting services.
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * Starts a service that will put itself in the foreground; before Android O a plain start.
     *
     * @return the service started, or null if there is none
     */
    public static ComponentName startForegroundService(Context context, Intent service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.startForegroundService(service);
        }
        return context.startService(service);
    }
}

package com.garrobex.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Starting services in the current profile.
 */
public final class ServiceLauncher {

    private ServiceLauncher() {
    }

    /**
     * Starts the service the intent names.
     *
     * @return the service started, or null if there is none
     */
    public static ComponentName start(Context context, Intent service) {
        return context.startService(service);
    }
}

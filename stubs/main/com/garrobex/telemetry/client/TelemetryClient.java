/*
 * Stand-in for the telemetry client library and the telemetry service behind it (another
 * program). The service here is the log: each event the app sends is written to it.
 */
package com.garrobex.telemetry.client;

import android.content.Context;
import android.util.Log;

import com.garrobex.telemetry.event.Event;

public final class TelemetryClient {
    private static final String TAG = "TelemetryService";

    /**
     * The context the client was initialized with; null until {@link #initialize(Context)}.
     */
    private static Context context;

    private TelemetryClient() {
    }

    /**
     * Connects the client to the telemetry service. Events sent before this are refused.
     *
     * @param ctx the calling context
     */
    public static synchronized void initialize(final Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * Hands an event to the telemetry service.
     *
     * @param event the event to send
     * @return true if the service took the event, false if the client is not initialized
     */
    public static synchronized boolean deliver(final Event event) {
        if (context == null) {
            return false;
        }
        Log.i(TAG, context.getPackageName() + " sent " + event);
        return true;
    }
}

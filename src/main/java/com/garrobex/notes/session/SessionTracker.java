package com.garrobex.notes.session;

import android.content.Context;

import com.garrobex.analytics.events.SessionEndEvent;
import com.garrobex.analytics.events.SessionStartEvent;
import com.garrobex.tasksnotes.ui.accounts2.TelemetryUtils;

/**
 * The {@code SessionTracker} manages session start and end events for metrics tracking.
 */
public final class SessionTracker {

    // App info configuration required for perf metrics tracking
    private static TelemetryUtils.TelemetryConfig sAppInfo;

    // Init the Session tracker to provide a context that will live until the app terminates.
    public static void init(final Context applicationContext) {
        // Must run before startSession or endSession. Until then getAppInfo falls back to a config
        // with a fixed package name.
        sAppInfo = new TelemetryUtils.TelemetryConfig(applicationContext.getPackageName(),
                "2.1902.2.17144",
                false);
        //Initialize telemetry client
        TelemetryUtils.init(sAppInfo, applicationContext);
    }

    /**
     * Lets session events still be sent when init has not run. The fallback is rebuilt on each
     * call and never stored.
     */
    private static TelemetryUtils.TelemetryConfig getAppInfo() {
        if (sAppInfo != null) {
            return sAppInfo;
        }

        return new TelemetryUtils.TelemetryConfig("com.garrobex.notes",
                "2.1902.2.17144", false);
    }

    public static void startSession() {
        // 30 minutes
        TelemetryUtils.logSendResult(new SessionStartEvent(getAppInfo()).setInactivityTimeout(1800000L),
                "starting session");
    }

    public static void endSession() {
        TelemetryUtils.logSendResult(new SessionEndEvent(getAppInfo()), "ending session");
    }
}

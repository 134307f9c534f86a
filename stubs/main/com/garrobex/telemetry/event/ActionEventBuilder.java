/*
 * Stand-in for the telemetry client library (see TelemetryClient): an event of a user action,
 * named by its category and action, optionally timed.
 */
package com.garrobex.telemetry.event;

import android.os.SystemClock;

import com.garrobex.telemetry.event.exception.EventValidationException;

public class ActionEventBuilder extends EventBuilder {
    /**
     * When timing started (elapsed realtime), or -1 if it has not.
     */
    private long startTime = -1;

    public ActionEventBuilder(final EventConfig config, final String category, final String action) {
        super(config, category + "/" + action);
    }

    public ActionEventBuilder setLabel(final String label) {
        addParameter("label", label);
        return this;
    }

    public ActionEventBuilder setSource(final String source) {
        addParameter("source", source);
        return this;
    }

    public ActionEventBuilder setProperty(final String property) {
        addParameter("property", property);
        return this;
    }

    public ActionEventBuilder setValue(final int value) {
        addParameter("value", value);
        return this;
    }

    /**
     * Starts timing the event; the time until it is built is sent as its duration.
     */
    public void startTiming() {
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public Event build() throws EventValidationException {
        if (startTime >= 0) {
            addParameter("duration_ms", SystemClock.elapsedRealtime() - startTime);
        }
        return super.build();
    }
}

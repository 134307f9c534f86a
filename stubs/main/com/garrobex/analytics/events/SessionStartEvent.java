/*
 * Stand-in for the analytics events of the telemetry client library (see
 * com.garrobex.telemetry.client.TelemetryClient): the start of a user session.
 */
package com.garrobex.analytics.events;

import com.garrobex.telemetry.event.EventBuilder;
import com.garrobex.telemetry.event.EventConfig;

public class SessionStartEvent extends EventBuilder {
    public SessionStartEvent(final EventConfig config) {
        super(config, "session_start");
    }

    /**
     * Sets after how long without use the session ends by itself.
     *
     * @param timeoutMs the time in milliseconds
     * @return this builder
     */
    public SessionStartEvent setInactivityTimeout(final long timeoutMs) {
        addParameter("inactivity_timeout_ms", timeoutMs);
        return this;
    }
}

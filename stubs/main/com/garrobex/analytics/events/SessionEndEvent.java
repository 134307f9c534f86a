/*
 * Stand-in for the analytics events of the telemetry client library (see
 * com.garrobex.telemetry.client.TelemetryClient): the end of a user session.
 */
package com.garrobex.analytics.events;

import com.garrobex.telemetry.event.EventBuilder;
import com.garrobex.telemetry.event.EventConfig;

public class SessionEndEvent extends EventBuilder {
    public SessionEndEvent(final EventConfig config) {
        super(config, "session_end");
    }
}

/*
 * Stand-in for the telemetry client library (see TelemetryClient): an event with a name of the
 * app's choice.
 */
package com.garrobex.telemetry.event;

public class CustomEventBuilder extends EventBuilder {
    public CustomEventBuilder(final EventConfig config, final String name) {
        super(config, name);
    }
}

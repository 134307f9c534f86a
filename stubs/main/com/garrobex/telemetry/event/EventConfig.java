/*
 * Stand-in for the telemetry client library (see TelemetryClient): the fields every event of an
 * app carries.
 */
package com.garrobex.telemetry.event;

public class EventConfig {
    private final String phase;
    private final String consumerId;

    public EventConfig(final String phase, final String consumerId) {
        this.phase = phase;
        this.consumerId = consumerId;
    }

    public String getPhase() {
        return phase;
    }

    public String getConsumerId() {
        return consumerId;
    }
}

/*
 * Stand-in for the telemetry client library (see TelemetryClient): a built event, ready to send.
 */
package com.garrobex.telemetry.event;

import android.os.RemoteException;

import com.garrobex.telemetry.client.TelemetryClient;

import java.util.Map;
import java.util.TreeMap;

public final class Event {
    private final EventConfig config;
    private final String name;
    private final Map<String, Object> parameters;

    Event(final EventConfig config, final String name, final Map<String, Object> parameters) {
        this.config = config;
        this.name = name;
        this.parameters = new TreeMap<>(parameters);
    }

    /**
     * Sends the event to the telemetry service.
     *
     * @return true if the service took the event
     * @throws RemoteException if the service failed while taking it
     */
    public boolean send() throws RemoteException {
        return TelemetryClient.deliver(this);
    }

    @Override
    public String toString() {
        return name + " " + parameters + " (" + config.getPhase() + ", " + config.getConsumerId() + ")";
    }
}

/*
 * Stand-in for the telemetry client library (see TelemetryClient): collects the name and the
 * parameters of an event.
 */
package com.garrobex.telemetry.event;

import android.text.TextUtils;

import com.garrobex.telemetry.event.exception.EventValidationException;

import java.util.HashMap;
import java.util.Map;

public abstract class EventBuilder {
    private final EventConfig config;
    private final String name;
    private final Map<String, Object> parameters = new HashMap<>();

    protected EventBuilder(final EventConfig config, final String name) {
        this.config = config;
        this.name = name;
    }

    public EventBuilder addParameter(final String key, final Object value) {
        parameters.put(key, value);
        return this;
    }

    /**
     * Builds the event.
     *
     * @return the event, ready to send
     * @throws EventValidationException if the config or the name is missing
     */
    public Event build() throws EventValidationException {
        if (config == null) {
            throw new EventValidationException("No event config for " + name);
        }
        if (TextUtils.isEmpty(name)) {
            throw new EventValidationException("No event name");
        }
        return new Event(config, name, parameters);
    }
}

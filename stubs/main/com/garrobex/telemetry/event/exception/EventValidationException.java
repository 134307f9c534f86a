/*
 * Stand-in for the telemetry client library (see TelemetryClient): thrown when an event lacks what
 * the telemetry service needs.
 */
package com.garrobex.telemetry.event.exception;

public class EventValidationException extends Exception {
    public EventValidationException(final String message) {
        super(message);
    }
}

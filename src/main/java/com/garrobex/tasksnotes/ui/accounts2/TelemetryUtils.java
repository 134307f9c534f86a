package com.garrobex.tasksnotes.ui.accounts2;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.editor.ContentField;
import com.garrobex.telemetry.client.TelemetryClient;
import com.garrobex.telemetry.event.ActionEventBuilder;
import com.garrobex.telemetry.event.CustomEventBuilder;
import com.garrobex.telemetry.event.EventBuilder;
import com.garrobex.telemetry.event.EventConfig;
import com.garrobex.telemetry.event.exception.EventValidationException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Provides convenience methods for sending events to telemetry.
 *
 * {@link #init(TelemetryConfig, Context)} must be called before any event is tracked.
 */
public final class TelemetryUtils {

    /**
     * The config used to build telemetry events. Defined in {@link #init(TelemetryConfig, Context)}, this
     * is the bridge between external settings and telemetry events.
     */
    private static TelemetryConfig config;

    /**
     * Initializes the telemetry config for this class. This action must be performed externally to this class in order for telemetry to function properly.
     *
     * @param initConfig the config to use for telemetry events
     * @param context    the calling context
     */
    public static void init(final TelemetryConfig initConfig, final Context context) {
        // Every event builder and the debugEnabled checks read this field. Before init runs it is
        // null, so dereferencing config.debugEnabled throws NullPointerException.
        config = initConfig;
        TelemetryClient.initialize(context);
    }

    public static void trackButtonClick(String label) {
        trackEvent("button", "clicked", label);
    }

    public static void trackButtonToggle(String label, boolean enabled) {
        Map<String, Object> params = new HashMap<>();
        params.put("toggle_state", enabled);
        // Uses the same category and action as a plain click and differs only by the toggle_state
        // parameter. The -1 is ignored because valueIsSet is false.
        trackEventInternal("button", "clicked", label, null, null, false, -1, params);
    }

    public static void trackThemeChanged(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("theme", name);
        trackEventWithParams("ThemeChanged", params);
    }

    public static void trackNotesLost(String sdkVersion) {
        Map<String, Object> params = new HashMap<>();
        params.put("version", sdkVersion);
        trackEventWithParams("NotesLost", params);
    }

    public static void trackSave(String source, boolean newTask, ContentValues defaults, Collection<ContentField<?>> uiFields) {
        Preconditions.checkNotNullWithMessage(source, "Source must not be null.");
        // Only the exact, case-sensitive "PopupEditor" gives PopupSaved. Every other source is
        // reported as DetailsSaved.
        String event = source.equals("PopupEditor") ? "PopupSaved" : "DetailsSaved";
        Map<String, Object> params = buildSaveParams(newTask, defaults, uiFields);
        trackEventWithParams(event, params);
    }

    private static Map<String, Object> buildSaveParams(boolean newTask, ContentValues defaults, Collection<ContentField<?>> uiFields) {
        Preconditions.checkNotNullWithMessage(defaults, "Default values must not be null.");
        Preconditions.checkNotNullWithMessage(uiFields, "UI fields must not be null.");
        Map<String, Object> params = new HashMap<>();

        for (ContentField<?> field : uiFields) {
            // A fresh ContentValues for each field means each field's written value is compared
            // alone, not mixed with others.
            ContentValues values = new ContentValues();
            field.writeValues(values);
            String key = field.getKey();
            // "_updated" records whether the field was edited. "_set" records whether its written
            // value differs from the default. A key missing from both gives null == null, which
            // counts as not set.
            params.put(key + "_updated", field.isDirty());
            params.put(key + "_set", !Objects.equals(defaults.get(key), values.get(key)));
        }
        // Field keys always carry a suffix, so they never overwrite "is_new".
        params.put("is_new", newTask);
        return params;
    }

    public static void trackPopupEditorLaunched(int titleLength, int sharedStringLength, String sharedType) {
        Map<String, Object> params = new HashMap<>();
        params.put("share_title_length", titleLength);
        params.put("share_string_length", sharedStringLength);
        params.put("share_string_mimetype", sharedType);
        trackEventWithParams("PopupEditorLaunched", params);
    }

    public static void trackAssistantLaunched(int titleLength, int sharedStringLength, String sharedType) {
        Map<String, Object> params = new HashMap<>();
        params.put("share_title_length", titleLength);
        params.put("share_string_length", sharedStringLength);
        params.put("share_string_mimetype", sharedType);
        trackEventWithParams("EditorLaunchedGoogleAssistant", params);
    }

    public static void trackEvent(String category, String action, String label) {
        // The -1 is ignored because valueIsSet is false. No source, property or custom parameters
        // are sent.
        trackEventInternal(category, action, label, null, null, false, -1, null);
    }

    public static void trackEventWithValue(String category, String action, String property, int value) {
        // Label and source stay null, and the value is always recorded.
        trackEventInternal(category, action, null, null, property, true, value, null);
    }

    /**
     * Starts timing an event, to track how long it takes before it is {@link #sendEvent(TelemetryEvent) sent}.
     *
     * @param category the category
     * @param action   the action
     * @param property the event label
     * @return the started event
     */
    public static TelemetryEvent startTimedEvent(String category, String action, String property) {
        // The property argument is passed in the label position, so it becomes the event's label.
        return buildStartedEvent(category, action, property, null, null, false, -1, null);
    }

    /**
     * Sends a timed event to telemetry.
     *
     * @param event the event to send
     */
    public static void sendEvent(TelemetryEvent event) {
        // Logs the payload text fixed when the event was built, not anything computed at send
        // time.
        logSendResult(event, event.payload);
    }

    /**
     * Sends an arbitrary telemetry event, track custom parameters.
     *
     * @param name   the name of the event
     * @param params parameters to track
     */
    public static void trackEventWithParams(String name, Map<String, Object> params) {
        CustomEventBuilder event = new CustomEventBuilder(config, name);
        Map<String, Object> jsonValues = new HashMap<>();
        jsonValues.put("event_name", name);
        // A parameter named "event_name" replaces that entry in the logged text but not the
        // event's name.
        addParams(event, params, jsonValues);
        String json = mapToJson(jsonValues);
        logSendResult(event, json);
    }

    /**
     * Internal hook for event tracking.
     *
     * @param category     the category for the telemetry event
     * @param action       the action for the telemetry event
     * @param label        the label for the event
     * @param source       the source value for the event
     * @param property     the property for the event
     * @param valueIsSet   whether the value for the event should be set
     * @param value        the value to set for the event
     * @param customParams the custom parameters to include with the event
     */
    private static void trackEventInternal(final String category, final String action, final String label, final String source, final String property,
            final boolean valueIsSet, final int value, final Map<String, Object> customParams) {
        TelemetryEvent event = buildEvent(category, action, label, source, property, valueIsSet, value, customParams);
        logSendResult(event, event.payload);
    }

    /**
     * Builds a telemetry event and starts timing it.
     *
     * @param category     the event category
     * @param action       the event action
     * @param label        the event label
     * @param source       the event source
     * @param property     the event property
     * @param valueIsSet   whether to set the event value or not
     * @param value        the value to set, if any
     * @param customParams the custom parameters/payload to set
     * @return the event, with timing started
     */
    private static TelemetryEvent buildStartedEvent(final String category, final String action, final String label, final String source, final String property,
            final boolean valueIsSet, final int value, final Map<String, Object> customParams) {
        TelemetryEvent event = buildEvent(category, action, label, source, property, valueIsSet, value, customParams);
        event.startTiming();
        // Throws NullPointerException if init has not run.
        if (config.debugEnabled) {
            Logger.info("TelemetryUtils", "Started timing: %s", event.payload);
        }
        return event;
    }

    /**
     * Builds a telemetry event and assigns members based on parameters. The event is not sent.
     *
     * @param category     the event category
     * @param action       the event action
     * @param label        the event label
     * @param source       the event source
     * @param property     the event property
     * @param valueIsSet   whether to set the event value or not
     * @param value        the value to set, if any
     * @param customParams the custom parameters/payload to set
     * @return the event
     */
    private static TelemetryEvent buildEvent(final String category, final String action, final String label, final String source, final String property,
            final boolean valueIsSet, final int value, final Map<String, Object> customParams) {
        // The event is built against whatever config init stored.
        TelemetryEvent event = new TelemetryEvent(config, category, action);
        Map<String, Object> jsonValues = new HashMap<>();
        jsonValues.put("category", category);
        jsonValues.put("action", action);

        if (label != null) {
            event.setLabel(label);
            jsonValues.put("label", label);
        }

        if (source != null) {
            event.setSource(source);
            jsonValues.put("source", source);
        }

        if (property != null) {
            event.setProperty(property);
            jsonValues.put("property", property);
        }

        if (valueIsSet) {
            event.setValue(value);
            // Only set when valueIsSet, so the -1 that callers pass as "no value" never reaches
            // the event.
            jsonValues.put("value", value);
        }

        // Custom parameters are added last, so one named "label" or "value" replaces that entry in
        // the logged text. The fields set through the setters are unaffected.
        addParams(event, customParams, jsonValues);

        // Keep a readable copy of the payload for logging.
        event.payload = mapToJson(jsonValues);

        return event;
    }

    private static void addParams(EventBuilder eventBase, final Map<String, Object> customParams, final Map<String, Object> jsonParams) {
        // A null map adds nothing.
        if (customParams != null) {
            for (Map.Entry<String, Object> param : customParams.entrySet()) {
                String key = param.getKey();
                Object value = param.getValue();
                eventBase.addParameter(key, value);
                jsonParams.put(key, value);
            }
        }
    }

    public static void logSendResult(EventBuilder eventBuilder, String json) {
        Preconditions.checkNotNullWithMessage(eventBuilder, "Builder cannot be null.");

        try {
            // build() can throw EventValidationException, and send() returns false on failure.
            // Both paths are only logged, never rethrown. Failures are logged even when
            // debugEnabled is false.
            if (eventBuilder.build().send()) {
                if (config.debugEnabled) {
                    Logger.info("TelemetryUtils", "Sent telemetry data: %s", json);
                }

            } else {
                Logger.info("TelemetryUtils", "Failed to send telemetry data: %s", json);
            }

        } catch (RemoteException re) {
            Logger.exception("TelemetryUtils", re, "RemoteException when sending telemetry data: %s", json);
        } catch (EventValidationException validationException) {
            Logger.exception("TelemetryUtils", validationException, "EventValidationException when sending telemetry data: %s", json);
        }
    }

    /**
     * This is for logs only and is not valid JSON: keys and values are unquoted, and HashMap gives
     * no fixed order. For example, {a=1} becomes "{\n\ta:1\n}", and null or empty gives "{\n}".
     */
    private static String mapToJson(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                builder.append("\n\t");
                builder.append(param.getKey());
                builder.append(':');
                builder.append(param.getValue());
            }
        }
        builder.append('\n');
        builder.append('}');
        return builder.toString();
    }

    /**
     * Contains the configuration for generating events.
     */
    public static class TelemetryConfig extends EventConfig {
        /**
         * Gates only the success and start-timing logs. Failure and exception logs are always
         * written.
         */
        final boolean debugEnabled;

        public TelemetryConfig(final String phase, final String consumerId, final boolean debugEnabled) {
            super(phase, consumerId);
            this.debugEnabled = debugEnabled;
        }
    }

    /**
     * Telemetry event wrapper that contains the event payload in human-readable form for logging.
     */
    public static class TelemetryEvent extends ActionEventBuilder {
        /**
         * Sets up a new telemetry event with the given config.
         *
         * @param config   the config with which to track all events.
         * @param category the event category
         * @param action   the event action
         */
        public TelemetryEvent(final EventConfig config, final String category, final String action) {
            super(config, category, action);
        }

        /**
         * The event payload in readable form, set by {@link TelemetryUtils#buildEvent}.
         */
        String payload;
    }
}

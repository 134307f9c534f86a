/*
 * Passes each call unchanged to the method of the same level in the log package's Logger, so
 * formatting, locale and the handling of mismatched patterns are all decided there.
 */
package com.garrobex.common.logging;

import com.garrobex.common.log.Logger;

/**
 * Logging facade; see {@link Logger}.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void debug(String tag, String fmt, Object... args) {
        Logger.debug(tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        Logger.info(tag, fmt, args);
    }

    public static void warn(String tag, String fmt, Object... args) {
        Logger.warn(tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        Logger.error(tag, fmt, args);
    }
}

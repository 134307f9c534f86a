/*
 * Entry points with other names that forward to the log package's Logger; only the level and the
 * arguments chosen here differ, and no method keeps any state.
 */
package com.garrobex.common.logging;

/**
 * Logging facade; see {@link com.garrobex.common.log.Logger}.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String fmt, Object... args) {
        com.garrobex.common.log.Logger.debug(tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        com.garrobex.common.log.Logger.info(tag, fmt, args);
    }

    /**
     * Both log overloads write at info level, not at a level of their own.
     */
    public static void log(String tag, String fmt, Object... args) {
        com.garrobex.common.log.Logger.info(tag, fmt, args);
    }

    public static void log(String tag, Throwable t, String fmt, Object... args) {
        com.garrobex.common.log.Logger.info(tag, t, fmt, args);
    }

    /**
     * The methods taking a single msg pass no format arguments, so msg is logged as written and a
     * '%' in it is never treated as a pattern.
     */
    public static void warn(String tag, Throwable t, String msg) {
        com.garrobex.common.log.Logger.warn(tag, t, msg);
    }

    public static void e(String tag, String fmt, Object... args) {
        com.garrobex.common.log.Logger.error(tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        com.garrobex.common.log.Logger.error(tag, fmt, args);
    }

    public static void errorWithThrowable(String tag, Throwable t, String msg) {
        com.garrobex.common.log.Logger.error(tag, t, msg);
    }

    /**
     * Same as errorWithThrowable: both log at error level with the stack trace.
     */
    public static void logException(String tag, Throwable t, String msg) {
        com.garrobex.common.log.Logger.error(tag, t, msg);
    }

    public static void logError(String tag, String msg) {
        com.garrobex.common.log.Logger.error(tag, msg);
    }
}

/*
 * Static shorthands that forward to com.garrobex.common.log.Logger: i and log both log at info,
 * and e and error both log at error.
 */
package com.garrobex.common.util;

/**
 * Logging facade; see {@link com.garrobex.common.log.Logger}.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String fmt, Object... args) {
        com.garrobex.common.log.Logger.debug(tag, fmt, args);
    }

    public static void i(String tag, String fmt, Object... args) {
        com.garrobex.common.log.Logger.info(tag, fmt, args);
    }

    public static void log(String tag, String fmt, Object... args) {
        com.garrobex.common.log.Logger.info(tag, fmt, args);
    }

    /**
     * Swaps the arguments, because the shared logger takes the throwable before the message.
     */
    public static void e(String tag, String msg, Throwable t) {
        com.garrobex.common.log.Logger.error(tag, t, msg);
    }

    public static void error(String tag, Throwable t, String msg) {
        com.garrobex.common.log.Logger.error(tag, t, msg);
    }
}

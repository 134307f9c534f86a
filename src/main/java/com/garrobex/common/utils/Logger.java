/*
 * Static shorthands that forward to com.garrobex.common.log.Logger; e passes a format with
 * arguments, while logThrowable passes a throwable and a plain message.
 */
package com.garrobex.common.utils;

/**
 * Logging facade; see {@link com.garrobex.common.log.Logger}.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String fmt, Object... args) {
        com.garrobex.common.log.Logger.debug(tag, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        com.garrobex.common.log.Logger.error(tag, fmt, args);
    }

    /**
     * Swaps the order: throwable first, then message.
     */
    public static void logThrowable(String tag, Throwable t, String msg) {
        com.garrobex.common.log.Logger.error(tag, t, msg);
    }
}

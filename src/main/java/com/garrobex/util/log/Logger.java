/*
 * Forwards info and warn messages, with their tag, unchanged to the static methods of the common
 * Logger.
 */
package com.garrobex.util.log;

/**
 * Logging facade; see {@link com.garrobex.common.log.Logger}.
 */
public final class Logger {

    private Logger() {
    }

    public static void info(String tag, String msg) {
        com.garrobex.common.log.Logger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        com.garrobex.common.log.Logger.warn(tag, msg);
    }
}

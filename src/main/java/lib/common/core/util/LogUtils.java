/*
 * Forwards info and error messages, each with a tag and format arguments, unchanged to Logger.
 */
package lib.common.core.util;

import com.garrobex.common.log.Logger;

/**
 * Logging facade; see {@link Logger}.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void info(String tag, String fmt, Object... args) {
        Logger.info(tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        Logger.error(tag, fmt, args);
    }
}

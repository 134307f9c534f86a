package com.garrobex.device;

import android.util.Log;

/** Provides log functions. */
public class Logger {

    /**
     * Send an ERROR log message
     *
     * @param tag Used to identify the source of log message
     * @param msg A string which we would like to log
     * @return the result of {@link Log#e(String, String)}
     */
    public static int error(String tag, String msg) {
        // Returns whatever Log.e returns, the number of bytes written.
        return Log.e(tag, msg);
    }
}

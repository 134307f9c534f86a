/*
 * Formats a message once and hands it to the android.util.Log call of the matching level; the
 * overloads with a Throwable pass it on so Log appends its stack trace. The e and exception
 * methods delegate to error, and the last two methods turn personal data into placeholders before
 * it is logged.
 */
package com.garrobex.common.log;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Logging facade over android.util.Log. Messages are String.format patterns when arguments are
 * given; a pattern that does not match its arguments is logged as it is.
 */
public final class Logger {

    private Logger() {
    }

    static String format(String fmt, Object... args) {
        // With no arguments the pattern is returned unchanged, so a '%' in a plain message is
        // never parsed; a null pattern becomes the text "null".
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            // Locale.US keeps numbers formatted the same whatever the device locale is.
            return String.format(Locale.US, fmt, args);
        } catch (IllegalFormatException e) {
            // A mismatch such as format("%d rows", "x") throws IllegalFormatConversionException,
            // and "%d rows" is logged as written.
            return fmt;
        }
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void debug(String tag, Throwable t, String fmt, Object... args) {
        Log.d(tag, format(fmt, args), t);
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void info(String tag, Throwable t, String fmt, Object... args) {
        Log.i(tag, format(fmt, args), t);
    }

    public static void warn(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void warn(String tag, Throwable t, String fmt, Object... args) {
        Log.w(tag, format(fmt, args), t);
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void error(String tag, Throwable t, String fmt, Object... args) {
        Log.e(tag, format(fmt, args), t);
    }

    public static void e(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }

    public static void exception(String tag, Throwable t, String fmt, Object... args) {
        error(tag, t, fmt, args);
    }

    /**
     * Personal names are not written to the log in full: only their length is.
     */
    public static String formatName(String tag, String name) {
        // For example "abcde" becomes "<name:5>".
        return name == null ? "null" : "<name:" + name.length() + ">";
    }

    /**
     * Addresses keep their domain only.
     */
    public static String formatAddress(String tag, String address) {
        if (address == null) {
            return "null";
        }
        int at = address.indexOf('@');
        // Keeps everything from the first '@' on: "x@y" becomes "<address>@y", and text with no
        // '@' becomes "<address>".
        return at < 0 ? "<address>" : "<address>" + address.substring(at);
    }
}

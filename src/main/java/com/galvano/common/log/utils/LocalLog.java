package com.galvano.common.log.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Every method does nothing unless isVisibleLog is set, which is false by default. While it is
 * off, no format string is evaluated.
 */
public class LocalLog {
    public static boolean isVisibleLog = false;
    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies
     *                the class or activity where the log call occurs.
     * @param message A format string for message to send to the log.
     * @param args    Arguments used in {@code message}.
     */
    public static void d(String tag, String message, Object... args) {
        if(!isVisibleLog) {
            return;
        }

        // Locale.US keeps numbers the same on any device locale, e.g. "%.1f" with 1.5 gives "1.5",
        // not "1,5".
        Log.d(tag, String.format(Locale.US, message, args));
    }

    /**
     * Send a {@link android.util.Log#INFO} log message.
     *
     * @param message Format string for message to send to the log.
     */
    public static void i(String message) {
        if(!isVisibleLog) {
            return;
        }

        // The message is logged as is, so a literal % needs no escaping here, unlike in the
        // varargs overloads.
        Log.i("GalvanoCommonLog", message);
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     *
     * @param msg  A format string for the message to send to the log.
     * @param args Arguments to use in the message.
     */
    public static void i(String msg, Object... args) {
        if(!isVisibleLog) {
            return;
        }

        Log.i("GalvanoCommonLog", String.format(Locale.US, msg, args));
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     *
     * @param message Format string for message to send to the log.
     * @param tr      Throwable log.
     */
    public static void e(String message, Throwable tr) {
        if(!isVisibleLog) {
            return;
        }

        Log.e("GalvanoCommonLog", message, tr);
    }
}

package com.galvano.platform.common.log;

import android.util.Log;

import java.util.Locale;

public class JoypleLogger {
    private static final String TAG = "JoypleLogger";

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    // Without arguments the text is logged as it is, so a literal % needs no escaping.
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}

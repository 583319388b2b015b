package com.galvano.platform.common.utils;

import android.content.Context;
import android.widget.Toast;

public class MessageUtils {
    /**
     * A toast with the message and the error code, e.g. "Server error (-1)".
     * With no context (the screen is gone) no toast is shown.
     */
    public static void showErrorToast(Context context, String message, int code) {
        if (context == null) return;
        Toast.makeText(context, message + " (" + code + ")", Toast.LENGTH_SHORT).show();
    }
}

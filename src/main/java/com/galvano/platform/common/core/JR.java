/*
 * Resolves resource ids by name in the app's own package through one static context, so JR.init
 * must run before any lookup or getContext call; the restriction activity calls it first in
 * onCreate.
 */
package com.galvano.platform.common.core;

import android.content.Context;

/**
 * The app's resource ids by name (0 when absent). JR.init keeps the application context.
 */
public class JR {
    private static Context context;

    public static void init(Context context) {
        JR.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static int anim(String name) {
        return identifier(name, "anim");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    private static int identifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

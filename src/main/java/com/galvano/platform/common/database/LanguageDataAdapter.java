/*
 * Looks up localized text by resource name through JR's context.
 */
package com.galvano.platform.common.database;

import android.content.Context;

import com.galvano.platform.common.core.JR;

/**
 * Localized texts: the app's string resource named by the key.
 */
public class LanguageDataAdapter {
    private static final LanguageDataAdapter instance = new LanguageDataAdapter();

    public static LanguageDataAdapter GetInstance() {
        return instance;
    }

    public String getLocalizeString(String key) {
        Context context = JR.getContext();
        // JR.init must have run, and the key must name a string resource of the app.
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }
}

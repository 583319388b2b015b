/*
 * A TextView for text the caller has already localized, e.g. a LanguageDataAdapter string;
 * setLocalText only sets it.
 */
package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows a localized text.
 */
public class LocalTextView extends TextView {
    public LocalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalText(String text) {
        setText(text);
    }
}

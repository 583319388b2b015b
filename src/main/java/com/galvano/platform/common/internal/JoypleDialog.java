/*
 * Wraps an AlertDialog behind a builder that exposes only a title, a message and one positive
 * button; create builds the dialog and show displays it.
 */
package com.galvano.platform.common.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's alert: a title, a message and one button.
 */
public class JoypleDialog {
    private final AlertDialog dialog;

    private JoypleDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMainContent(String content) {
            builder.setMessage(content);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /**
         * Each call builds a new AlertDialog from the settings so far; setters called afterwards
         * do not change a dialog already created.
         */
        public JoypleDialog create() {
            return new JoypleDialog(builder.create());
        }
    }
}

package com.galvano.platform.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner over an activity. With onUiThread the work runs on the activity's UI thread; with no
 * activity (its screen has gone) it runs at once.
 */
public class JoypleLoadingManager {
    private static final JoypleLoadingManager instance = new JoypleLoadingManager();

    private ProgressDialog progress;

    public static JoypleLoadingManager GetInstance() {
        return instance;
    }

    public void showProgress(Activity activity, boolean onUiThread) {
        run(activity, onUiThread, () -> progress = ProgressDialog.show(activity, null, null, true, false));
    }

    public void hideProgress(Activity activity, boolean onUiThread) {
        run(activity, onUiThread, () -> {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        });
    }

    private static void run(Activity activity, boolean onUiThread, Runnable work) {
        if (onUiThread && activity != null) {
            activity.runOnUiThread(work);
        } else {
            work.run();
        }
    }
}

// Stand-in for Google Mobile Ads (the full-screen ad both InterstitialAd and RewardedAd are):
// show displays it and pays its revenue, and when its video (VIDEO_MS) has played, earns the
// reward (rewarded ads) and dismisses it; closeAd is the user closing it before then: dismissed with
// no reward (one ad is on screen at a time). Callbacks are posted to the main looper after the call
// returns and read the listeners set by then.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    public static final long VIDEO_MS = 5000;
    protected static final Handler handler = new Handler(Looper.getMainLooper());
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;
    private Runnable end;
    private static FullScreenAd onScreen;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    protected void present(OnUserEarnedRewardListener rewardListener) {
        handler.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (shown) {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            shown = true;
            onScreen = this;
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue("USD", 12500));
            end = () -> {
                if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem("coin", 10));
                close();
            };
            handler.postDelayed(end, VIDEO_MS);
        });
    }

    public static void closeAd() {
        if (onScreen != null) onScreen.close();
    }

    private void close() {
        onScreen = null;
        handler.removeCallbacks(end);
        handler.post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}

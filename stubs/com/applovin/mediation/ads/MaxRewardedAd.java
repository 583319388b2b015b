// Stand-in for AppLovin MAX (MaxRewardedAd): one ad per ad unit id. loadAd makes it ready, or
// fails with no fill (code 204) for an empty ad unit id; showAd displays it and pays its revenue,
// and when its video (VIDEO_MS) has played, rewards the user and hides it. closeAd is the user
// closing it before then: hidden with no reward. Every listener call is posted to the main looper
// after the call returns.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    public static final long VIDEO_MS = 5000;
    private static final Map<String, MaxRewardedAd> ads = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;
    private MaxAd shown;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = ads.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            ads.put(adUnitId, ad);
        }
        return ad;
    }

    public boolean isReady() {
        return ready;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
                return;
            }
            ready = true;
            if (listener != null) listener.onAdLoaded(new MaxAd("AppLovin", 0));
        });
    }

    public void showAd() {
        handler.post(() -> {
            if (listener == null) return;
            if (!ready) {
                listener.onAdDisplayFailed(new MaxAd("AppLovin", 0), new MaxError(-23, "Ad not ready"));
                return;
            }
            ready = false;
            MaxAd ad = shown = new MaxAd("AppLovin", 0.0125);
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            listener.onRewardedVideoStarted(ad);
            handler.postDelayed(() -> {
                if (shown != ad || listener == null) return;
                listener.onRewardedVideoCompleted(ad);
                listener.onUserRewarded(ad, new MaxReward("coin", 10));
                closeAd();
            }, VIDEO_MS);
        });
    }

    public void closeAd() {
        MaxAd ad = shown;
        shown = null;
        handler.post(() -> {
            if (ad != null && listener != null) listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        synchronized (MaxRewardedAd.class) {
            ads.remove(adUnitId);
        }
        listener = null;
        revenueListener = null;
        shown = null;
    }
}

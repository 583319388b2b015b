/*
 * Wires AdMob into the SDK's adapter interface. init either reports a test failure or starts the
 * Mobile Ads SDK. Each load asks AdMob for one ad for the network unit id in the data, using a
 * fresh default request. On success the AdMob ad is wrapped with that same data, so the show path
 * can log against it. Load errors pass AdMob's own code and message through unchanged.
 */
package com.galvano.platform.iaa.admob

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.AdNetworkType
import com.galvano.platform.iaa.IJoypleIAAAdapter
import com.galvano.platform.iaa.JoypleIAAUtils
import com.galvano.platform.iaa.ad.JoypleInterstitialAd
import com.galvano.platform.iaa.ad.JoypleRewardedAd
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleIAAMediationData

/**
 * Adapter for AdMob: rewarded and interstitial ads.
 */
class AdmobMediationImpl : IJoypleIAAAdapter {
    override fun init(activity: Activity): JoypleResult<Void> {
        // With the test resource set, init fails with -5016 before MobileAds is touched, so no
        // AdMob call runs for this network.
        if (JoypleIAAUtils.enableTestInitFail(activity, AdNetworkType.ADMOB)) {
            return JoypleResult.GetFailResult(-5016, "Not Found Admob SDK")
        }
        // Success is returned as soon as initialization is started; it does not wait for AdMob's
        // completion listener.
        MobileAds.initialize(activity)
        return JoypleResult.GetSuccessResult()
    }

    override fun loadInterstitialAd(activity: Activity, joypleIAAData: JoypleIAAData, callback: (JoypleResult<JoypleInterstitialAd>) -> Unit) {
        InterstitialAd.load(activity, joypleIAAData.adNetworkAdUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                JoypleResult.onSuccess(callback, AdmobMediationInterstitialAd(joypleIAAData, ad))
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                JoypleResult.onError(callback, error.code, error.message)
            }
        })
    }

    override fun loadRewardedAd(activity: Activity, joypleIAAData: JoypleIAAData, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        RewardedAd.load(activity, joypleIAAData.adNetworkAdUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                // The rewarded wrapper takes JoypleIAAMediationData, so rewarded data for AdMob
                // must be that subclass, or this cast throws ClassCastException inside AdMob's
                // load callback.
                JoypleResult.onSuccess(callback, AdmobMediationRewardedAd(joypleIAAData as JoypleIAAMediationData, ad))
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                JoypleResult.onError(callback, error.code, error.message)
            }
        })
    }

    /** AdMob has no mediation debugger here. */
    override fun showMediationDebugger(context: Context) {
    }
}

/*
 * Wraps an already loaded AdMob InterstitialAd so it can be shown through the
 * JoypleInterstitialCommonAd base. showImpl first checks that the ad is still held. It then posts
 * to the main looper, where it shows the ad and attaches a full-screen callback and a paid-event
 * listener. These report lifecycle and revenue events to JoypleIAAServerApi and complete the
 * caller's callback. release clears those listeners and drops the reference inside a posted task,
 * so any later showImpl call gets error -5005.
 */
package com.galvano.platform.iaa.admob

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.ad.JoypleInterstitialCommonAd
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.net.JoypleIAAServerApi

/**
 * The ad is a nullable var because release sets it to null. A null reference, whether passed in or
 * cleared, is treated as an ad that was already consumed.
 */
internal class AdmobMediationInterstitialAd(val _joypleIAAData: JoypleIAAData, private var _admobInterstitialAd: InterstitialAd?) : JoypleInterstitialCommonAd(_joypleIAAData) {
    /**
     * This handler is bound to the main looper, so showing the ad and wiring its listeners run on
     * the UI thread whatever thread calls showImpl.
     */
    private val _uiThreadHandler: Handler = Handler(Looper.getMainLooper())

    override fun isGDPRDelay(): Boolean {
        return false
    }

    override fun showImpl(activity: Activity, placement: String, callback: (JoypleResult<Void>) -> Unit) {

        // This check runs on the caller's thread before anything is posted, so a consumed ad fails
        // at once without touching the UI thread.
        if (_admobInterstitialAd == null) {
            JoypleResult.onError(callback, -5005, "You have already watched the Ad!!")
            return
        }

        // Every access inside this block uses ?., so nothing happens if a task queued earlier by
        // release has already cleared the field.
        _uiThreadHandler.post {
            _admobInterstitialAd?.show(activity)
            _admobInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    JoypleLogger.d("$TAG Opened")
                    JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.SHOWED)
                }

                // Dismissal is the only success path. The callback completes with no value once
                // the user closes the ad, not when it opens.
                override fun onAdDismissedFullScreenContent() {
                    JoypleLogger.d("$TAG Close")
                    JoypleResult.onSuccess(callback)
                }

                override fun onAdClicked() {
                    JoypleLogger.d("$TAG Click")
                    JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.CLICKED)
                }

                // SDK show failures pass through with AdMob's own code and message.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    JoypleResult.onError(callback, adError.code, adError.message)
                }
            }

            _admobInterstitialAd?.setOnPaidEventListener { adValue ->
                JoypleLogger.d(TAG + "AdValue" + "\n PrecisionType : " + adValue.precisionType + ", CurrencyCode : " + adValue.currencyCode + ", Value : " + adValue.valueMicros)
                // Firebase forwarding only happens on the live server. The AD_VALUE_RECEIVED event
                // below is sent in every environment.
                if (JoypleGameInfoManager.GetInstance().isLiveServer) {
                    val parameters = Bundle()
                    parameters.putString("currency", adValue.currencyCode)
                    parameters.putInt("precision", adValue.precisionType)
                    parameters.putString("adunitid", _joypleIAAData.adNetworkAdUnitId)
                    // The mediation adapter class name stands in for the network. It is null when
                    // responseInfo is unavailable.
                    parameters.putString("network", _admobInterstitialAd?.responseInfo?.mediationAdapterClassName)
                    // Micros are converted to currency units, so 1500000 micros becomes 1.5.
                    parameters.putDouble("value", adValue.valueMicros / 1000000.0)
                    AdmobUtils.sendFirebaseAnalytics(activity.applicationContext, parameters)
                }
                val bundle = Bundle()
                bundle.putString("mediation", _admobInterstitialAd?.responseInfo?.mediationAdapterClassName)
                bundle.putString("currency_code", adValue.currencyCode)
                // Precision is stored as a string for the server event but as an Int for Firebase.
                bundle.putString("precision", adValue.precisionType.toString())
                bundle.putLong("value_micros", adValue.valueMicros)

                JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.AD_VALUE_RECEIVED, bundle)
            }
        }
    }

    override fun release() {
        // Because release is posted, it runs after any show task already queued.
        // removeCallbacksAndMessages(null) then drops everything still pending on this handler.
        _uiThreadHandler.post {
            _admobInterstitialAd?.fullScreenContentCallback = null
            _admobInterstitialAd?.setOnPaidEventListener(null)
            _admobInterstitialAd = null
            _uiThreadHandler.removeCallbacksAndMessages(null)
        }
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(AdmobMediationInterstitialAd::class.java)
    }
}

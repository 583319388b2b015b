/*
 * Wraps an already loaded AdMob RewardedAd so it can be shown through the JoypleRewardedCommonAd
 * base. showImpl rejects a cleared ad, then on the main thread shows it with an earned-reward
 * listener and attaches a full-screen callback and a paid-event listener. The earned-reward
 * listener records the reward in the mediation data and sets _rewardFinish. The dismissal callback
 * reads that flag to decide whether the caller gets the reward item or error -5006. rewardDone
 * logs a separate EARNED_REWARD event, and release clears the listeners and drops the ad reference
 * on the main thread.
 */
package com.galvano.platform.iaa.admob

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.ad.JoypleRewardedCommonAd
import com.galvano.platform.iaa.model.JoypleIAAMediationData
import com.galvano.platform.iaa.model.JoypleRewardItem
import com.galvano.platform.iaa.net.JoypleIAAServerApi
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The ad is a nullable var because release sets it to null. A null reference is treated as an ad
 * that was already watched.
 */
internal class AdmobMediationRewardedAd(val _joypleIAAMediationData: JoypleIAAMediationData, private var _admobRewardedAd: RewardedAd?) : JoypleRewardedCommonAd(_joypleIAAMediationData) {
    /**
     * This handler is bound to the main looper so that show and listener setup run on the UI
     * thread.
     */
    private val _uiThreadHandler: Handler = Handler(Looper.getMainLooper())

    override fun isGDPRDelay(): Boolean {
        return false
    }

    /**
     * The earned-reward listener writes this flag and onAdDismissedFullScreenContent reads it.
     * Nothing resets it, so once set it stays true for this instance.
     */
    private val _rewardFinish = AtomicBoolean()

    override fun showImpl(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {

        // Checked on the caller's thread, so a cleared ad fails immediately with -5005 and nothing
        // is posted.
        if (_admobRewardedAd == null) {
            JoypleResult.onError(callback, -5005, "You have already watched the Ad!!")
            return
        }

        _uiThreadHandler.post {
            // The lambda is AdmobMediationRewardedAd's earned-reward listener. It logs
            // MEDIATION_REWARD, stores the reward and marks it as earned. It does not complete the
            // callback.
            _admobRewardedAd?.show(activity) { rewardItem ->
                JoypleLogger.d("$TAG onUserEarnedReward")
                JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.MEDIATION_REWARD)
                // Stores the SDK's reward type and amount so that the dismissal handler can return
                // them through rewardItem.
                _joypleIAAMediationData.setRewardInfo(rewardItem.type, rewardItem.amount)
                _rewardFinish.set(true)
            }

            _admobRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    JoypleLogger.d("$TAG Opened")
                    JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.SHOWED)
                }

                override fun onAdDismissedFullScreenContent() {
                    JoypleLogger.d("$TAG Closed")
                    // The outcome is decided only at dismissal. If the reward listener fired
                    // first, for example with type coin and amount 10, the caller receives that
                    // item. Closing before earning yields -5006.
                    if (_rewardFinish.get()) {
                        JoypleResult.onSuccess(callback, _joypleIAAMediationData.rewardItem)
                    } else {
                        JoypleResult.onError(callback, -5006, "Reward Fail")
                    }
                }

                override fun onAdClicked() {
                    JoypleLogger.d("$TAG Clicked")
                    JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.CLICKED)
                }

                // SDK show failures pass through with AdMob's own code and message, separate from
                // the local -5005 and -5006 codes.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    JoypleResult.onError(callback, adError.code, adError.message)
                }
            }

            _admobRewardedAd?.setOnPaidEventListener { adValue ->
                if (JoypleGameInfoManager.GetInstance().isLiveServer) {
                    val parameters = Bundle()
                    parameters.putString("currency", adValue.currencyCode)
                    parameters.putInt("precision", adValue.precisionType)
                    parameters.putString("adunitid", _joypleIAAMediationData.adNetworkAdUnitId)
                    parameters.putString("network", _admobRewardedAd?.responseInfo?.mediationAdapterClassName)
                    // Micros are converted to currency units, so 250000 micros becomes 0.25.
                    parameters.putDouble("value", adValue.valueMicros / 1000000.0)
                    AdmobUtils.sendFirebaseAnalytics(activity, parameters)
                }
                val bundle = Bundle()
                // The adapter class name identifies the mediated network. It is null if
                // responseInfo is missing.
                bundle.putString("mediation", _admobRewardedAd?.responseInfo?.mediationAdapterClassName)
                bundle.putString("currency_code", adValue.currencyCode)
                bundle.putString("precision", adValue.precisionType.toString())
                bundle.putLong("value_micros", adValue.valueMicros)
                JoypleLogger.d(TAG + "AdValue" + "\n PrecisionType : " + adValue.precisionType + ", CurrencyCode : " + adValue.currencyCode + ", Value : " + adValue.valueMicros)

                JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.AD_VALUE_RECEIVED, bundle)
            }
        }
    }

    override fun rewardDone() {
        // This logs EARNED_REWARD, separate from the MEDIATION_REWARD event the SDK listener logs.
        // When this method runs is decided by the base class.
        JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.EARNED_REWARD)
    }

    override fun release() {
        JoypleLogger.d("$TAG release")

        // Posted so the clearing runs after any show task already queued.
        // removeCallbacksAndMessages(null) then discards everything still pending on this handler.
        _uiThreadHandler.post {
            _admobRewardedAd?.fullScreenContentCallback = null
            _admobRewardedAd?.setOnPaidEventListener(null)
            _admobRewardedAd = null
            _uiThreadHandler.removeCallbacksAndMessages(null)
        }
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(AdmobMediationRewardedAd::class.java)
    }
}

/*
 * Wraps one loaded MAX rewarded ad for a single show. showImpl installs a listener that logs
 * display and click events, stores the reward MAX grants, and settles the caller's result when the
 * ad is hidden; a revenue listener logs each paid impression. release detaches both listeners,
 * destroys the ad and clears its unit-id mark, after which showImpl fails with -5005.
 */
package com.galvano.platform.iaa.max

import android.app.Activity
import android.os.Bundle

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.ad.JoypleRewardedCommonAd
import com.galvano.platform.iaa.model.JoypleIAAMediationData
import com.galvano.platform.iaa.model.JoypleRewardItem
import com.galvano.platform.iaa.net.JoypleIAAServerApi

import java.util.concurrent.atomic.AtomicBoolean

class MaxMediationRewardedAd(
    private val _joypleIAAMediationData: JoypleIAAMediationData,
    private var _maxRewardedAd: MaxRewardedAd?
) : JoypleRewardedCommonAd(_joypleIAAMediationData) {
    companion object {
        private val TAG: String = JoypleUtil.GetClassTagName(MaxMediationRewardedAd::class.java)
    }

    /**
     * Starts false, is set by onUserRewarded and is read in onAdHidden to choose the result.
     */
    private val _rewardFinish = AtomicBoolean()

    override fun showImpl(
        activity: Activity,
        placement: String,
        callback: (JoypleResult<JoypleRewardItem>) -> Unit
    ) {
        // Ad reference is null only after release, so showing a released ad reports -5005.
        if(_maxRewardedAd == null){
            JoypleResult.onError(callback, -5005, "You have already watched the Ad!!")
            return
        }

        _maxRewardedAd?.setListener(object : MaxRewardedAdListener{
            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                JoypleLogger.d("$TAG onUserRewarded")
                // Label and amount are stored so the rewardItem reported at hide time carries
                // them.
                _joypleIAAMediationData.setRewardInfo(reward.label, reward.amount)

                _rewardFinish.set(true)
            }

            override fun onAdLoaded(ad: MaxAd) {

            }

            override fun onAdDisplayed(ad: MaxAd) {
                JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.SHOWED)
            }

            // Result is settled only when the ad closes: a reward granted before closing yields
            // success, while closing without one yields -5006.
            override fun onAdHidden(ad: MaxAd) {
                JoypleLogger.d("$TAG onAdHidden")
                if (_rewardFinish.get()) {
                    JoypleResult.onSuccess(callback, _joypleIAAMediationData.rewardItem)
                } else {
                    JoypleResult.onError(callback, -5006, "Reward Fail")
                }
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {

            }

            // Failure to display passes MAX's error code and message to the caller instead of a
            // reward.
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                JoypleResult.onError(callback, error.code, error.message)
            }

            override fun onAdClicked(ad: MaxAd) {
                JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.CLICKED)
            }

            override fun onRewardedVideoStarted(ad: MaxAd) {}

            override fun onRewardedVideoCompleted(ad: MaxAd) {}
        })

        _maxRewardedAd?.setRevenueListener { ad ->
            val params = Bundle()
            params.putString("mediation", ad.networkName)
            // MAX reports revenue in USD; the log takes it in micro-units, as for AdMob.
            params.putString("currency_code", "USD")
            params.putString("country_code", AppLovinSdk.getInstance(activity).configuration.countryCode)
            params.putString("precision", ad.revenuePrecision)
            // For example, 0.0025 USD becomes 2500 micros; Math.round rounds to the nearest whole
            // micro.
            params.putLong("value_micros", Math.round(ad.revenue * 1000000))
            JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.AD_VALUE_RECEIVED, params)
        }

        _maxRewardedAd?.showAd()
    }

    override fun rewardDone() {
        // Only logs the earned-reward event, since the reward itself was already delivered through
        // the show callback.
        JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.EARNED_REWARD)
    }

    override fun isGDPRDelay(): Boolean {
        // MAX ads are never marked for GDPR delay.
        return false
    }

    override fun release() {
        // Clearing the mark lets a later loadMax with the same platform unit id pass its duplicate
        // check.
        MaxUtils.removeLoadJoypleUnitId(_joypleIAAMediationData.joypleAdUnitId)
        // Listeners are cleared before destroy, so no callback reaches this object afterwards.
        _maxRewardedAd?.setListener(null)
        _maxRewardedAd?.setRevenueListener(null)
        _maxRewardedAd?.destroy()
        _maxRewardedAd = null
    }
}

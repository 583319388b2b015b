/*
 * Adapts AppLovin MAX to the platform's in-app ad adapter interface, serving rewarded ads only,
 * since interstitial requests fail at once. init checks a test-failure switch and GDPR consent,
 * then starts the SDK if it is not yet running. loadRewardedAd goes through loadMax, which refuses
 * a platform unit id already marked as loaded, sets SDK muting from the game volume, and either
 * hands back a MAX ad that is already ready or loads one under a 15-second timeout. A successful
 * load marks the unit id in MaxUtils, and MaxMediationRewardedAd.release clears that mark again.
 */
package com.galvano.platform.iaa.max

import android.app.Activity
import android.content.Context

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdNetworkType
import com.galvano.platform.iaa.IJoypleIAAAdapter
import com.galvano.platform.iaa.JoypleIAAUtils
import com.galvano.platform.iaa.ad.JoypleInterstitialAd
import com.galvano.platform.iaa.ad.JoypleRewardedAd
import com.galvano.platform.iaa.gdpr.GDPRManager
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleIAAMediationData

import java.util.Timer
import java.util.TimerTask

class MaxMediationImpl : IJoypleIAAAdapter {

    companion object {
        private val TAG: String = JoypleUtil.GetClassTagName(MaxMediationImpl::class.java)
        /**
         * Timeout in milliseconds for one rewarded load: 15000 ms is 15 seconds.
         */
        private const val VIDEO_TIME_OUT_VALUE = 15000L
    }

    /**
     * Returns -5016 when the test switch is on, -5200 when GDPR does not allow ads, and -5016 for
     * any exception thrown along the way. Creative debugger is switched off before the GDPR check,
     * so that setting applies even when consent blocks ads.
     */
    override fun init(activity: Activity): JoypleResult<Void> {
        JoypleLogger.i("${TAG}Init Version")
        try {
            if (JoypleIAAUtils.enableTestInitFail(activity, AdNetworkType.MAX)) {
                return JoypleResult.GetFailResult(-5016, "Not Found Max SDK")
            }
            val sdk = AppLovinSdk.getInstance(activity)
            sdk.settings.isCreativeDebuggerEnabled = false
            if (!GDPRManager.canRequestAds()) {
                return JoypleResult.GetFailResult(-5200, "GDPR")
            }
            // Age-restriction flag and mediation provider are set before initializeSdk, and only
            // on the first start, so repeated init calls leave a running SDK alone.
            if (!sdk.isInitialized) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity)
                sdk.mediationProvider = "max"
                AppLovinSdk.initializeSdk(activity)
            }
            return JoypleResult.GetSuccessResult()
        } catch (e: Exception) {
            return JoypleResult.GetFailResult(-5016, "Not Found Max SDK")
        }
    }

    override fun loadInterstitialAd(activity: Activity, joypleIAAData: JoypleIAAData, callback: (JoypleResult<JoypleInterstitialAd>) -> Unit) {
        // Interstitials are not served through MAX here; the caller receives error -5004.
        JoypleResult.onError(callback, -5004, "Not Support Interstitial Ad")
    }

    override fun loadRewardedAd(activity: Activity, joypleIAAData: JoypleIAAData, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        // Unit id is marked only on success, so after a failure or timeout the same id can be
        // loaded again.
        loadMax(activity, joypleIAAData) { result ->
            if (result.isSuccess) {
                MaxUtils.addLoadJoypleUnitId(joypleIAAData.joypleAdUnitId)
            }
            callback(result)
        }
    }

    override fun showMediationDebugger(context: Context) {
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    private fun loadMax(activity: Activity, data:JoypleIAAData, callback: (JoypleResult<JoypleRewardedAd>)->Unit){
        if (JoypleIAAUtils.enableTestInitFail(activity, AdNetworkType.MAX)) {
            JoypleResult.onError(callback, -5016, "Not Found Max SDK")
            return
        }

        // Second load with a unit id still marked from an earlier success, and not yet released,
        // fails with -5018.
        if (MaxUtils.isSameJoypleUnitIdLoaded(data.joypleAdUnitId)) {
            JoypleResult.onError(callback, -5018, "You have already loaded with the same JoypleUnitId.")
            return
        }

        // Same start-up as init, so a load still works when init was never called.
        if(!AppLovinSdk.getInstance(activity).isInitialized){
            AppLovinPrivacySettings.setIsAgeRestrictedUser( false, activity )
            AppLovinSdk.getInstance(activity).mediationProvider = "max"
            AppLovinSdk.initializeSdk(activity)
        }

        val volume = JoypleGameInfoManager.GetInstance().iaaVolume
        // Muting is SDK-wide and happens only at exactly 0f; a volume of 0.5f leaves sound on.
        AppLovinSdk.getInstance(activity).settings.isMuted = volume == 0f

        // Data must be a JoypleIAAMediationData, otherwise this cast throws ClassCastException.
        val mediationData = data as JoypleIAAMediationData
        val maxRewardedAd = MaxRewardedAd.getInstance(mediationData.adNetworkAdUnitId, activity)

        JoypleLogger.d("$TAG isReady : " + maxRewardedAd.isReady)

        // Ready ad is returned at once, with no listener, timer or network request.
        if(maxRewardedAd.isReady){
            JoypleResult.onSuccess(callback, MaxMediationRewardedAd(mediationData, maxRewardedAd))
        } else {
            // Gives up on the load when MAX does not answer in time. Each load that has to wait for
            // MAX has its own timer, which only this load's callbacks cancel.
            val loadingTimer = Timer()
            // Listener only reacts to load outcomes; MaxMediationRewardedAd.showImpl later
            // replaces it with one that handles display events.
            maxRewardedAd.setListener(object : MaxRewardedAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    // Cancelling before the callback keeps the timeout task from also reporting
                    // -5007.
                    loadingTimer.cancel()
                    loadingTimer.purge()

                    JoypleResult.onSuccess(callback, MaxMediationRewardedAd(mediationData, maxRewardedAd))
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    JoypleLogger.d("MaxError : " + error.message)

                    loadingTimer.cancel()
                    loadingTimer.purge()

                    // MAX error code and message are passed to the caller unchanged.
                    JoypleResult.onError(callback, error.code, error.message)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

                override fun onAdDisplayed(ad: MaxAd) {}
                override fun onAdClicked(ad: MaxAd) {}

                override fun onAdHidden(ad: MaxAd) {}

                override fun onRewardedVideoStarted(ad: MaxAd) {}

                override fun onRewardedVideoCompleted(ad: MaxAd) {}

                override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {}
            })

            // The task runs on the Timer thread. Clearing the listener stops a late MAX answer
            // from calling the callback a second time; cancelling ends the timer's thread.
            loadingTimer.schedule(object : TimerTask() {
                override fun run() {
                    loadingTimer.cancel()
                    maxRewardedAd.setListener(null)
                    JoypleResult.onError(callback, -5007, "Load Time Out")
                }
            },
                VIDEO_TIME_OUT_VALUE
            )

            // Load starts only after the listener and timer are in place, so even a fast answer is
            // caught.
            maxRewardedAd.loadAd()
        }
    }
}

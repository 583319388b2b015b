/*
 * Serves the SDK's own video as a rewarded ad. Loading renders a RewardedAdView up front and hands
 * the game a JoypleAdRewardedAd only once rendering succeeds. Showing passes that view to
 * JoypleAdActivity through its static listener and sets the static callback on
 * JoypleAdResultActivity. It then starts the result activity, which launches the ad activity and
 * reports its outcome back here. Both statics must be set before startActivity, because each
 * activity reads and clears its own one.
 */
package com.galvano.platform.iaa.joyple

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.IJoypleIAAAdapter
import com.galvano.platform.iaa.ad.JoypleInterstitialAd
import com.galvano.platform.iaa.ad.JoypleRewardedAd
import com.galvano.platform.iaa.ad.JoypleRewardedCommonAd
import com.galvano.platform.iaa.joyple.internal.JoypleAdActivity
import com.galvano.platform.iaa.joyple.internal.JoypleAdResultActivity
import com.galvano.platform.iaa.joyple.internal.RewardedAdView
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleRewardItem
import com.galvano.platform.iaa.net.JoypleIAAServerApi

/**
 * Adapter for the SDK's own video ad. Only rewarded ads are served; interstitial loads fail with
 * -5004.
 */
class JoypleAdImpl : IJoypleIAAAdapter {
    override fun init(activity: Activity): JoypleResult<Void> = JoypleResult.GetSuccessResult()

    override fun loadInterstitialAd(activity: Activity, joypleIAAData: JoypleIAAData, callback: (JoypleResult<JoypleInterstitialAd>) -> Unit) {
        JoypleResult.onError(callback, -5004, "Not Support Interstitial Ad")
    }

    override fun loadRewardedAd(activity: Activity, joypleIAAData: JoypleIAAData, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        // The view is built from the SDK's ad unit id, not the network's.
        val view = RewardedAdView(joypleIAAData.joypleAdUnitId, joypleIAAData)
        view.render(activity) { result ->
            if (result.isSuccess) {
                JoypleResult.onSuccess(callback, JoypleAdRewardedAd(joypleIAAData, view))
            } else {
                JoypleResult.onError(callback, result.errorCode, result.errorMessage)
            }
        }
    }

    override fun showMediationDebugger(context: Context) {
    }
}

/**
 * A rendered video ad. Show hosts it in the SDK's ad activity; the result gives the reward item
 * ("Reward"), the page's error (-5010 with its "error_message"), or -5006 when closed without a
 * reward. Shown once: then, or after release, show fails with -5005.
 */
internal class JoypleAdRewardedAd(private val _joypleIAAData: JoypleIAAData, private var _view: RewardedAdView?) :
    JoypleRewardedCommonAd(_joypleIAAData) {

    override fun showImpl(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        val view = _view
        if (view == null) {
            JoypleResult.onError(callback, -5005, "You have already watched the Ad!!")
            return
        }
        // Clearing the field first makes a second show fail with -5005 and keeps release from
        // destroying a view that the ad activity now drives.
        _view = null
        JoypleAdActivity.listener = view
        // The reward wins over an error message. A result of RESULT_FIRST_USER with Reward true
        // pays out. Any other code, even RESULT_OK, falls to error_message (-5010), or to -5006
        // when there is no data or message.
        JoypleAdResultActivity.onResult = { resultCode, data ->
            val errorMessage = data?.getStringExtra("error_message")
            if (resultCode == Activity.RESULT_FIRST_USER && data?.getBooleanExtra("Reward", false) == true) {
                JoypleResult.onSuccess(callback, _joypleIAAData.rewardItem)
            } else if (errorMessage != null) {
                JoypleResult.onError(callback, -5010, errorMessage)
            } else {
                JoypleResult.onError(callback, -5006, "Reward Fail")
            }
        }
        activity.startActivity(Intent(activity, JoypleAdResultActivity::class.java))
    }

    /**
     * Only logs EARNED_REWARD to the server; the game calls it after a successful show.
     */
    override fun rewardDone() {
        JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.EARNED_REWARD)
    }

    override fun isGDPRDelay(): Boolean {
        return false
    }

    override fun release() {
        // Destroys the view only if it was never shown; after show, the ad activity passes
        // onDestroy to it.
        _view?.onDestroy()
        _view = null
    }
}

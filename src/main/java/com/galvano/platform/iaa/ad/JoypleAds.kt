package com.galvano.platform.iaa.ad

import android.app.Activity

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleRewardItem
import com.galvano.platform.iaa.net.JoypleIAAServerApi

/** A loaded rewarded ad, handed to the game. */
interface JoypleRewardedAd {
    fun show(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit)
    fun rewardDone()
    fun release()
}

/** A loaded interstitial ad, handed to the game. */
interface JoypleInterstitialAd {
    fun show(activity: Activity, placement: String, callback: (JoypleResult<Void>) -> Unit)
    fun release()
}

/** The networks' rewarded ads: show records the placement and logs a failed show. */
abstract class JoypleRewardedCommonAd(private val _data: JoypleIAAData) : JoypleRewardedAd {
    override fun show(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        _data.placement = placement
        showImpl(activity, placement) { result ->
            if (!result.isSuccess) {
                JoypleIAAServerApi.logEventWithShowFailed(_data, result)
            }
            callback(result)
        }
    }

    abstract fun showImpl(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit)
    abstract fun isGDPRDelay(): Boolean
}

/** The networks' interstitial ads: show records the placement and logs a failed show. */
abstract class JoypleInterstitialCommonAd(private val _data: JoypleIAAData) : JoypleInterstitialAd {
    override fun show(activity: Activity, placement: String, callback: (JoypleResult<Void>) -> Unit) {
        _data.placement = placement
        showImpl(activity, placement) { result ->
            if (!result.isSuccess) {
                JoypleIAAServerApi.logEventWithShowFailed(_data, result)
            }
            callback(result)
        }
    }

    abstract fun showImpl(activity: Activity, placement: String, callback: (JoypleResult<Void>) -> Unit)
    abstract fun isGDPRDelay(): Boolean
}

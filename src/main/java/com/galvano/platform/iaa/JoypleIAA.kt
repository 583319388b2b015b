/*
 * Routes in-app ad work from the game to one adapter per ad network. Both init and the loads first
 * ask JoypleIAAServerApi and act only on a successful answer, passing a server failure's code and
 * message straight to the game's callback. A load wraps the answer in joyple or mediation data and
 * picks the adapter from the data's showAdType. A failed load is logged to the server before the
 * game hears of it.
 */
package com.galvano.platform.iaa

import android.app.Activity
import android.content.Context

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.ad.JoypleInterstitialAd
import com.galvano.platform.iaa.ad.JoypleRewardedAd
import com.galvano.platform.iaa.admob.AdmobMediationImpl
import com.galvano.platform.iaa.joyple.JoypleAdImpl
import com.galvano.platform.iaa.max.MaxMediationImpl
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleIAAJoypleData
import com.galvano.platform.iaa.model.JoypleIAAMediationData
import com.galvano.platform.iaa.net.JoypleIAAServerApi

import org.json.JSONObject

/**
 * The game's entry to in-app ads: init starts the networks the ad server lists; a load asks the
 * server for the ad of a joyple unit id and loads it through the network the answer names.
 */
object JoypleIAA {
    /**
     * One adapter per network, made once and shared by all calls; NONE has no entry, so an unknown
     * network type finds no adapter.
     */
    private val _adapters = mapOf(
        AdNetworkType.JOYPLE to JoypleAdImpl(),
        AdNetworkType.ADMOB to AdmobMediationImpl(),
        AdNetworkType.MAX to MaxMediationImpl(),
    )

    /**
     * Starts each network in the server's "ad_networks" list; the callback gets the first failed
     * network's error, else success.
     */
    fun init(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        JoypleIAAServerApi.init { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result.errorCode, result.errorMessage)
                return@init
            }
            var failed: JoypleResult<Void>? = null
            val networks = result.content.optJSONArray("ad_networks")
            for (i in 0 until (networks?.length() ?: 0)) {
                // A missing or unknown type maps to NONE and is skipped by the continue below.
                // Example: types 1 and 7 start AdmobMediationImpl only.
                val type = AdNetworkType.fromInt(networks!!.getJSONObject(i).optInt("ad_network_type", -1))
                val initResult = _adapters[type]?.init(activity) ?: continue
                // Only the first failure is reported, but every listed network is still tried.
                if (!initResult.isSuccess && failed == null) {
                    failed = initResult
                }
            }
            // An empty or missing list reports success.
            callback(failed ?: JoypleResult.GetSuccessResult())
        }
    }

    /** Shows the debugger of each network that has one (MAX's mediation debugger). */
    fun showMediationDebugger(context: Context) {
        // Called on all three adapters in map order.
        _adapters.values.forEach { it.showMediationDebugger(context) }
    }

    fun loadRewardedAd(activity: Activity, joypleUnitId: String, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        load(joypleUnitId, AdFormatType.REWARDED, callback) { adapter, data, cb -> adapter.loadRewardedAd(activity, data, cb) }
    }

    fun loadInterstitialAd(activity: Activity, joypleUnitId: String, callback: (JoypleResult<JoypleInterstitialAd>) -> Unit) {
        load(joypleUnitId, AdFormatType.INTERSTITIAL, callback) { adapter, data, cb -> adapter.loadInterstitialAd(activity, data, cb) }
    }

    private fun <T> load(
        joypleUnitId: String,
        adFormatType: AdFormatType,
        callback: (JoypleResult<T>) -> Unit,
        loader: (IJoypleIAAAdapter, JoypleIAAData, (JoypleResult<T>) -> Unit) -> Unit,
    ) {
        JoypleIAAServerApi.loadJoypleAd(joypleUnitId) { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result.errorCode, result.errorMessage)
                return@loadJoypleAd
            }
            // A missing ad_network object reads as type -1, which is NONE, so the answer is
            // treated as mediation data.
            val network = result.content.optJSONObject("ad_network") ?: JSONObject()
            val data = if (AdNetworkType.fromInt(network.optInt("ad_network_type", -1)) == AdNetworkType.JOYPLE) {
                JoypleIAAJoypleData(result.content)
            } else {
                JoypleIAAMediationData(result.content, network)
            }
            // Set before the data reaches the adapter.
            data.adFormatType = adFormatType
            // The adapter follows the data's showAdType, not the ad_network_type checked above.
            val adapter = _adapters[data.showAdType]
            if (adapter == null) {
                // -5003 tells the game that no adapter handles the network the data names.
                JoypleResult.onError(callback, -5003, "Not Support Ad Network")
                return@loadJoypleAd
            }
            loader(adapter, data) { loaded ->
                if (!loaded.isSuccess) {
                    // The failure is logged to the ad server with the data before the game's
                    // callback sees the same result.
                    JoypleIAAServerApi.logEventWithLoadFailed(data, loaded)
                }
                callback(loaded)
            }
        }
    }
}

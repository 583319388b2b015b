/*
 * Holds one mediated ad: the base data plus the ad unit id and network type, which are read from a
 * separate network JSON. The reward stays unset until setRewardInfo is called, and until then
 * getRewardItem returns an empty item. Its log payload has no campaign ids or user key but adds
 * the ad unit id.
 */
package com.galvano.platform.iaa.model

import com.galvano.platform.iaa.AdNetworkType

import org.json.JSONObject

/**
 * 광고 네트워크 데이터 클래스
 * 광고 미디에이션 API로부터 받은 광고 데이터 관리
 */
class JoypleIAAMediationData(data: JSONObject, adNetworkData: JSONObject) : JoypleIAAData(data) {
    private var _rewardItem: JoypleRewardItem? = null
    private val _adNetworkAdUnitId: String
    private val _adNetworkType: AdNetworkType

    init {
        _adNetworkAdUnitId = adNetworkData.optString("ad_network_ad_unit_id")
        // A missing ad_network_type passes -1 to AdNetworkType.fromInt.
        _adNetworkType = AdNetworkType.fromInt(adNetworkData.optInt("ad_network_type", -1))
    }

    override fun getAdNetworkType(): AdNetworkType {
        return _adNetworkType
    }

    override fun getAdNetworkAdUnitId(): String {
        return _adNetworkAdUnitId
    }

    override fun getRewardItem(): JoypleRewardItem {
        // Until setRewardInfo runs, each call builds a new empty item rather than reusing one.
        return _rewardItem ?: JoypleRewardItem("", 0)
    }

    override fun getLogEventInfo(): JSONObject {
        val logInfo = JSONObject()
        try {
            logInfo.put("log_id", logId)
            logInfo.put("ad_network_type", getAdNetworkType().typeValue)
            logInfo.put("ad_type", showAdType.typeValue)
            logInfo.put("ad_format_type", adFormatType.name)
            logInfo.put("placement", placement)
            logInfo.put("ad_network_ad_unit_id", _adNetworkAdUnitId)
        } catch (e: Exception) {
        }
        return logInfo
    }

    fun setRewardInfo(itemId: String, count: Int) {
        _rewardItem = JoypleRewardItem(itemId, count)
    }
}

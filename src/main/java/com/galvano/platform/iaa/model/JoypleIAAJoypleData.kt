/*
 * Turns one ad served straight from the IAA server into the fields needed to show and reward it,
 * and builds its log payload. The constructor reads the JSON once, so missing keys become empty
 * strings or defaults. getLogEventInfo joins the campaign ids and the user key from
 * JoypleGameInfoManager with the base-class log fields.
 */
package com.galvano.platform.iaa.model

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.iaa.AdNetworkType

import org.json.JSONObject

/**
 * Joyple 광고 네트워크 데이터 클래스
 * 조플 광고 서버 API로부터 받은 광고 데이터 관리
 */
class JoypleIAAJoypleData(data: JSONObject) : JoypleIAAData(data) {
    private val _campaignId: String
    private val _campaignAdId: String

    val adTemplateHtml: String
    val landingUrl: String
    val videoUrl: String
    val timeToReward: Int

    private val rewardItem: JoypleRewardItem

    init {
        _campaignId = data.optString("campaign_id")
        _campaignAdId = data.optString("campaign_ad_id")
        adTemplateHtml = data.optString("ad_template_html")
        landingUrl = data.optString("landing_url")
        videoUrl = data.optString("video_url")
        // Falls back to 15 when the key is absent or not numeric.
        timeToReward = data.optInt("time_to_reward", 15)

        // 보상 정보 설정
        val rewardObj = data.optJSONObject("reward")
        // A missing "reward" object gives an item with an empty id and a count of 0. Inside the
        // object, a missing "count" also gives 0.
        rewardItem = if (rewardObj != null) {
            val itemId = rewardObj.optString("item_id")
            val count = rewardObj.optInt("count")
            JoypleRewardItem(itemId, count)
        } else {
            JoypleRewardItem("", 0)
        }
    }

    override fun getAdNetworkType(): AdNetworkType {
        return AdNetworkType.JOYPLE
    }

    override fun getRewardItem(): JoypleRewardItem {
        return rewardItem
    }

    /**
     * This type carries no ad unit id. The mediation subclass reads one from its network data
     * instead.
     */
    override fun getAdNetworkAdUnitId(): String {
        return ""
    }

    override fun getLogEventInfo(): JSONObject {
        val logInfo = JSONObject()
        // Any exception from put is swallowed, so the caller gets only the keys added before the
        // failure.
        try {
            logInfo.put("campaign_id", _campaignId)
            logInfo.put("campaign_ad_id", _campaignAdId)
            logInfo.put("userkey", JoypleGameInfoManager.GetInstance().getIAAUserKey())
            logInfo.put("log_id", logId)
            logInfo.put("ad_network_type", getAdNetworkType().typeValue)
            logInfo.put("ad_type", showAdType.typeValue)
            logInfo.put("ad_format_type", adFormatType.name)
            logInfo.put("placement", placement)
        } catch (e: Exception) {
        }
        return logInfo
    }
}

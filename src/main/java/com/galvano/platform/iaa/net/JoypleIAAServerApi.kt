package com.galvano.platform.iaa.net

import android.os.Bundle

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.AdSkipEventType
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.user.JoypleGameCharacter

import org.json.JSONObject

/**
 * 인게임 광고(IAA) 서버 API
 * 광고 초기화, 로드, 로그 전송 등의 서버 통신 처리
 */
object JoypleIAAServerApi {
    private const val LIVE_URL = "https://iaa-api.example"
    private const val QA_URL = "https://iaa-api-qa.example"
    private const val INIT_PATH = "/v2/ad-networks"
    private const val LOAD_PATH = "/v2.1/ads"
    private const val SEND_LOG = "/v2/logs/ad-network-types/"
    private const val SEND_SKIP_LOG = "/v2/logs/unmonetized-ad"

    internal val TAG = JoypleUtil.GetClassTagName(JoypleIAAServerApi::class.java)

    /**
     * IAA 서버 URL 가져오기
     * @return IAA 서버 URL
     */
    private val iaaUrl: String
        get() {
            // JoypleServer에 설정된 IAA 서버 URL이 있으면 우선 사용
            val iaaServerUrl: String? = JoypleServer.getInstance().getIAAServerUrl()

            // A non-empty URL configured in JoypleServer always wins over the built-in live and QA
            // hosts.
            if (!iaaServerUrl.isNullOrEmpty()) {
                return iaaServerUrl
            }

            // IAA 전용 QA/LIVE 환경 분기
            return if (JoypleGameInfoManager.GetInstance().isLiveServer()) {
                LIVE_URL
            } else {
                QA_URL
            }
        }

    /**
     * 광고 시스템 초기화
     * @param callback 작업 결과 콜백
     */
    fun init(callback: (JoypleResult<JSONObject>) -> Unit) {
        // The base URL is resolved again on every call, so a changed server setting applies to the
        // next request.
        val url = iaaUrl + INIT_PATH
        val builder = JoypleHttpRequest.Builder(url)
            .method(HttpMethod.GET)
            .requestType(HttpRequestType.COMMON)
            .addHeader(
                "Game-User-Info",
                getHeaderWithGameUserInfo(null)
            )

        JoypleHttpCall.call(builder.build(), ServerResponseHandlerWithIAA(callback))
    }

    /**
     * 조플 광고 로드
     * 
     * @param joypleUnitId 광고 유닛 ID
     * @param callback 작업 결과 콜백
     */
    fun loadJoypleAd(joypleUnitId: String, callback: (JoypleResult<JSONObject>) -> Unit) {
        val url = iaaUrl + LOAD_PATH
        val gameInfoManager = JoypleGameInfoManager.GetInstance()

        val builder = JoypleHttpRequest.Builder(url)
            .method(HttpMethod.GET)
            .requestType(HttpRequestType.COMMON)
            .addHeader("Game-User-Info", getHeaderWithGameUserInfo(gameInfoManager.getIAAGameCharacterInfo()))
            .addParameter("ad_unit_id", joypleUnitId)
            .addParameter("userkey", gameInfoManager.getIAAUserKey())

        JoypleHttpCall.call(builder.build(), ServerResponseHandlerWithIAA(callback))
    }

    /**
     * 광고 스킵 로그 전송
     * @param type 스킵 유형
     * @param placement 광고 배치 위치
     */
    fun logAdSkipEvent(type: AdSkipEventType, placement: String) {
        val url = iaaUrl + SEND_SKIP_LOG
        val gameInfoManager = JoypleGameInfoManager.GetInstance()

        val builder = JoypleHttpRequest.Builder(url)
            .method(HttpMethod.POST)
            .requestType(HttpRequestType.COMMON)
            .contentType(HttpContentType.JSON)
            .addHeader(
                "Game-User-Info",
                getHeaderWithGameUserInfo(gameInfoManager.getIAAGameCharacterInfo())
            )
            .addParameter("userkey", gameInfoManager.getIAAUserKey())
            .addParameter("ad_skip_reason_type", type.name)
            .addParameter("placement", placement)

        // Fire-and-forget: the response and any error are discarded.
        JoypleHttpCall.call(builder.build(), ServerResponseHandlerWithIAA { })
    }

    /**
     * 광고와 함께 광고 로드 실패 로그 전송
     * @param joypleIAAData 광고 데이터
     * @param joypleResult 실패 결과
     */
    fun logEventWithLoadFailed(joypleIAAData: JoypleIAAData, joypleResult: JoypleResult<*>) {
        val bundle = Bundle()
        bundle.putString("error_code", joypleResult.errorCode.toString())
        // The message is cut to its first 100 characters.
        bundle.putString("error_message", joypleResult.errorMessage.take(100))

        logEvent(joypleIAAData, AdEventType.LOAD_FAILED, bundle)
    }

    /**
     * 광고와 함께 광고 표시 실패 로그 전송
     * @param joypleIAAData 광고 데이터
     * @param joypleResult 실패 결과
     */
    fun logEventWithShowFailed(joypleIAAData: JoypleIAAData, joypleResult: JoypleResult<*>) {
        val bundle = Bundle()
        bundle.putString("error_code", joypleResult.errorCode.toString())
        bundle.putString("error_message", joypleResult.errorMessage.take(100))

        // A show failure is reported as a STOPPED event, not a separate failure type.
        logEvent(joypleIAAData, AdEventType.STOPPED, bundle)
    }

    fun logEvent(joypleIAAData: JoypleIAAData, adEventType: AdEventType) {
        logEvent(joypleIAAData, adEventType, null)
    }
    /**
     * 광고 이벤트 로그 전송
     * @param joypleIAAData 광고 데이터
     * @param adEventType 이벤트 유형
     * @param params 추가 파라미터
     */
    fun logEvent(joypleIAAData: JoypleIAAData, adEventType: AdEventType, params: Bundle?) {
        try {
            // GDPR data is never logged, and the check comes before any URL or payload is built.
            if (joypleIAAData.isGDPRData) {
                return
            }

            // The path ends with the enum name, e.g. "/v2/logs/ad-network-types/JOYPLE".
            val url = iaaUrl + SEND_LOG + joypleIAAData.getAdNetworkType().name
            val gameInfoManager = JoypleGameInfoManager.GetInstance()

            val jsonParam = joypleIAAData.getLogEventInfo()
            // Overrides any "ad_event_type" from the log info; extra params below can in turn
            // overwrite it or any other key.
            jsonParam.put("ad_event_type", adEventType.name)

            if (params != null) {
                for (key in params.keySet()) {
                    jsonParam.put(key, params.get(key))
                }
            }
            val builder = JoypleHttpRequest.Builder(url)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.API)
                .contentType(HttpContentType.JSON)
                .addHeader(
                    "Game-User-Info",
                    getHeaderWithGameUserInfo(gameInfoManager.getIAAGameCharacterInfo())
                )
                .parameters(jsonParam)

            // The caller gets no result, and a failure while building the request is swallowed
            // without a call.
            JoypleHttpCall.call(builder.build(), ServerResponseHandlerWithIAA { })
        } catch (e: Exception) {
        }
    }

    /**
     * 게임 유저 정보 헤더 생성
     * @param gameCharacter 게임 캐릭터 정보
     * @return 헤더 값
     */
    private fun getHeaderWithGameUserInfo(gameCharacter: JoypleGameCharacter?): String {
        // A null character gives a placeholder header with an empty character id.
        return if (gameCharacter != null) {
            gameCharacter.headerValue
        } else {
            "character_id=;"
        }
    }
}

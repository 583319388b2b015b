/*
 * Adapts HTTP listener results to the JoypleResult callback. On success, the JSON goes straight
 * through. On failure, it parses the response body and reads its "error" object for service_code
 * and message. If there is no body or no error object, or parsing fails, it reports the
 * exception's own errorCode and message instead, which are null when the exception is null.
 */
package com.galvano.platform.iaa.net

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.http.OkHttpException
import com.galvano.platform.common.internal.net.http.ResponseListener

import org.json.JSONObject

class ServerResponseHandlerWithIAA(
    private val _callback: (JoypleResult<JSONObject>) -> Unit
) : ResponseListener {

    override fun onComplete(result: JSONObject) {
        JoypleResult.onSuccess(_callback, result)
    }

    override fun onFail(exception: OkHttpException?) {
        try {
            // 서버에서 오는 에러인 경우
            val response = exception?.response
            // A body that is not JSON makes the JSONObject constructor throw, and the catch below
            // handles it.
            val content = if (response != null)
                JSONObject(response).optJSONObject("error")
            else
                null

            if (content == null) {
                // 일반적인 에러인 경우 예외와 에러 메시지로 에러 데이터 생성
                JoypleResult.onError(
                    _callback,
                    exception?.errorCode,
                    exception?.message
                )
                return
            }

            // For example, {"error":{"service_code":"4001","message":"x"}} yields code 4001. A
            // missing service_code gives "", whose toInt throws, so the catch reports the
            // transport error.
            val errorCode = content.optString("service_code").toInt()
            val errorMessage = content.optString("message")

            JoypleResult.onError(_callback, errorCode, errorMessage)
        }
        catch (e: Exception) {
            // 에러 데이터 생성에 실패한 경우 어쩔 수 없는 에러로 처리
            JoypleResult.onError(
                _callback,
                exception?.errorCode,
                exception?.message
            )
        }
    }
}

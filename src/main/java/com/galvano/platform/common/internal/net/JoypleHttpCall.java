/*
 * Turns a JoypleHttpRequest into an OkHttp request and enqueues it on one shared client. Headers
 * are added in the order they were given, then the method decides where the parameters go. Each
 * answer is closed after reading, and every failure is wrapped in an OkHttpException that carries
 * the status and body.
 */
package com.galvano.platform.common.internal.net;

import android.os.Handler;
import android.os.Looper;

import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a request on OkHttp's threads and answers the listener on the main thread: GET sends the
 * parameters as the query, POST as a JSON body. A non-2xx answer, a body that is not JSON, or an
 * I/O error calls onFail.
 */
public class JoypleHttpCall {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void call(JoypleHttpRequest request, final ResponseListener listener) {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        if (request.method == HttpMethod.GET) {
            // HttpUrl.get throws on a malformed URL before anything is sent; each parameter goes
            // through optString, so a nested object is sent as its JSON text.
            HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
            Iterator<String> keys = request.parameters.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                url.addQueryParameter(key, request.parameters.optString(key));
            }
            builder.url(url.build()).get();
        } else {
            // Any method other than GET posts the whole parameter object as JSON text with the
            // request's content type.
            MediaType mediaType = MediaType.get(request.contentType.getMediaType());
            builder.url(request.url).post(RequestBody.create(request.parameters.toString(), mediaType));
        }

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try {
                    body = response.body().string();
                    // The early return still runs the finally block, so the response is closed on
                    // this path too.
                    if (!response.isSuccessful()) {
                        fail(new OkHttpException(response.code(), body, response.message()));
                        return;
                    }
                    // An empty body counts as an empty object; a body such as [1] throws
                    // JSONException and fails with the answer's status, e.g. 200.
                    final JSONObject result = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                    mainHandler.post(() -> listener.onComplete(result));
                } catch (IOException | JSONException e) {
                    // body is still null here when reading it failed.
                    fail(new OkHttpException(response.code(), body, e.getMessage()));
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // No answer arrived, so the status is -1 and there is no body.
                fail(new OkHttpException(-1, null, e.getMessage()));
            }

            private void fail(OkHttpException exception) {
                mainHandler.post(() -> listener.onFail(exception));
            }
        });
    }
}

/*
 * Signs the user in on the account server with one sign-in type and reports the outcome to a
 * callback. JoypleHttpCall answers on the main thread. On success, the answer's services array
 * replaces Profile's static list before the callback runs, so the callback can read
 * Profile.getServices. On failure, the body's error object supplies the code and message when it
 * parses; otherwise the HTTP status and the exception message are passed on.
 */
package com.galvano.platform.account;

import android.app.Activity;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;
import com.galvano.platform.common.server.JoypleServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Signs in on the account server. The callback runs on the main thread.
 */
public class JoypleAuthService {
    private static final JoypleAuthService instance = new JoypleAuthService();

    private boolean asyncJoypleUI;

    public static JoypleAuthService GetInstance() {
        return instance;
    }

    public void setAsyncJoypleUI(boolean asyncJoypleUI) {
        this.asyncJoypleUI = asyncJoypleUI;
    }

    /**
     * On success Profile holds the account's linked services. A server error gives its
     * service_code as the error code (-151: no account has this sign-in), any other failure the
     * HTTP status (-1 without an answer).
     */
    public void loginWithType(Activity activity, AuthType authType, Consumer<JoypleResult<Void>> callback) {
        // The account server URL is read on each call, so a setAccountServerUrl made before login
        // takes effect; auth_type is the enum name in lower case, e.g. GUEST sends "guest".
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleServer.getInstance().getAccountServerUrl() + "/v1/auth/login")
                .method(HttpMethod.POST)
                .addParameter("auth_type", authType.name().toLowerCase())
                .build();

        JoypleHttpCall.call(request, new ResponseListener() {
            @Override
            public void onComplete(JSONObject result) {
                List<JoypleService> services = new ArrayList<>();
                // A missing or non-array "services" leaves the list empty, so Profile then holds
                // an empty list rather than null.
                JSONArray linked = result.optJSONArray("services");
                for (int i = 0; linked != null && i < linked.length(); i++) {
                    services.add(new JoypleService(linked.optJSONObject(i).optString("service_type")));
                }
                Profile.setServices(services);
                callback.accept(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onFail(OkHttpException exception) {
                JSONObject error = null;
                try {
                    // With no answer the body is null and String.valueOf gives "null", so parsing
                    // fails and the HTTP status path below is taken; a body that is not a JSON
                    // object takes the same path.
                    error = new JSONObject(String.valueOf(exception.getResponse())).optJSONObject("error");
                } catch (JSONException ignored) {
                }

                if (error != null) {
                    // An error object without service_code yields 0. Example: status 404 with
                    // {"error":{"service_code":-151}} reports -151, not 404.
                    callback.accept(JoypleResult.GetFailResult(error.optInt("service_code"), error.optString("message")));
                } else {
                    callback.accept(JoypleResult.GetFailResult(exception.getErrorCode(), exception.getMessage()));
                }
            }
        });
    }
}

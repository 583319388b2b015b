/*
 * Holds what JoypleHttpCall needs to send one call. A builder assembles it, starting from GET,
 * JSON content, no headers and an empty parameter object. The fields are package-private so that
 * JoypleHttpCall can read them.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class JoypleHttpRequest {
    final String url;
    final HttpMethod method;
    final HttpContentType contentType;
    final Map<String, String> headers;
    final JSONObject parameters;

    private JoypleHttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        contentType = builder.contentType;
        // The builder's map and parameter object are handed over, not copied, so later changes
        // through the same builder also change requests already built.
        headers = builder.headers;
        parameters = builder.parameters;
    }

    public static class Builder {
        private final String url;
        private HttpMethod method = HttpMethod.GET;
        private HttpContentType contentType = HttpContentType.JSON;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private JSONObject parameters = new JSONObject();

        public Builder(String url) {
            this.url = url;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        /** Every request type is sent alike. */
        public Builder requestType(HttpRequestType requestType) {
            return this;
        }

        public Builder contentType(HttpContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * JSONObject rejects non-finite numbers and a null name, and that checked error is
         * rethrown unchecked; a null value removes the key instead.
         */
        public Builder addParameter(String name, Object value) {
            try {
                parameters.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        /**
         * Replaces everything added so far; later addParameter calls write into the object passed
         * here.
         */
        public Builder parameters(JSONObject parameters) {
            this.parameters = parameters;
            return this;
        }

        public JoypleHttpRequest build() {
            return new JoypleHttpRequest(this);
        }
    }
}

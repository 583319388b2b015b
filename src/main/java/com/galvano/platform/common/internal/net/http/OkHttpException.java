package com.galvano.platform.common.internal.net.http;

/**
 * A failed call: errorCode is the HTTP status (-1 when no answer came), response the answer's
 * body, or null without one.
 */
public class OkHttpException extends Exception {
    private final int errorCode;
    private final String response;

    public OkHttpException(int errorCode, String response, String message) {
        super(message);
        this.errorCode = errorCode;
        this.response = response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getResponse() {
        return response;
    }
}

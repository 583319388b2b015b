/*
 * Carries the result of an SDK call to Java consumers and Kotlin lambdas alike. The static
 * factories build success or failure values, and onSuccess and onError build one and pass it
 * straight to a Kotlin function, as JoypleIAA does.
 */
package com.galvano.platform.common.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The outcome of an SDK call: success with its content, or an error code and message.
 */
public class JoypleResult<T> {
    private final boolean success;
    private final T content;
    /**
     * Boxed, so success results hold null here, while failures keep whatever code the caller gave,
     * such as an HTTP status or a server code.
     */
    private final Integer errorCode;
    private final String errorMessage;

    private JoypleResult(boolean success, T content, Integer errorCode, String errorMessage) {
        this.success = success;
        this.content = content;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getContent() {
        return content;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static <T> JoypleResult<T> GetSuccessResult() {
        return new JoypleResult<>(true, null, null, null);
    }

    public static <T> JoypleResult<T> GetSuccessResult(T content) {
        return new JoypleResult<>(true, content, null, null);
    }

    public static <T> JoypleResult<T> GetFailResult(Integer errorCode, String errorMessage) {
        return new JoypleResult<>(false, null, errorCode, errorMessage);
    }

    /**
     * Runs the callback at once on the calling thread, with the content left null.
     */
    public static <T> void onSuccess(Function1<? super JoypleResult<T>, Unit> callback) {
        callback.invoke(GetSuccessResult());
    }

    public static <T> void onSuccess(Function1<? super JoypleResult<T>, Unit> callback, T content) {
        callback.invoke(GetSuccessResult(content));
    }

    public static <T> void onError(Function1<? super JoypleResult<T>, Unit> callback, Integer errorCode, String errorMessage) {
        callback.invoke(GetFailResult(errorCode, errorMessage));
    }
}

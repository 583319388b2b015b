/*
 * Values for JoypleHttpRequest.Builder.requestType, which the builder does not store.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpRequestType {
    COMMON,
    API
}

/*
 * Body media types; JoypleHttpCall parses this string for POST bodies, and JSON is the default.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpContentType {
    JSON("application/json; charset=utf-8");

    private final String mediaType;

    HttpContentType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }
}

/*
 * Holds a raw HTTP response: the status code, body bytes and headers.
 */
package com.torsano.lib.ext.volley;

import java.util.Collections;
import java.util.Map;

/**
 * 网络请求的原始响应
 */
public class NetworkResponse {

    /** HTTP 状态码 */
    public final int statusCode;

    /** 响应体 */
    public final byte[] data;

    /** 响应头 */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        // Null headers become an empty, unmodifiable map, so readers need no null check.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
    }
}

/*
 * Sends a protobuf body under the application/x-protobuf content type and hands the untouched
 * NetworkResponse to the listener. Decoding is left to the caller.
 */
package com.torsano.lib.ext.volley.request;

import com.torsano.lib.ext.volley.NetworkResponse;
import com.torsano.lib.ext.volley.Request;
import com.torsano.lib.ext.volley.Response;
import com.torsano.lib.ext.volley.toolbox.HttpHeaderParser;

/**
 * ProtoBuf 请求：请求体由调用者重写getBody提供(AbstractMessage.toByteArray())，响应原样返回
 */
public class ProtoBufRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> mListener;

    public ProtoBufRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-protobuf";
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // No decoding happens here: the raw response is both the result and the source of the
        // cache headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // A null listener drops the response.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}

/*
 * Decodes the response body into a String, using the charset taken from the response headers, and
 * hands it to the listener on the delivery thread.
 */
package com.torsano.lib.ext.volley.request;

import com.torsano.lib.ext.volley.NetworkResponse;
import com.torsano.lib.ext.volley.Request;
import com.torsano.lib.ext.volley.Response;
import com.torsano.lib.ext.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 返回字符串的Request
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener drops the text.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Cache metadata is parsed from the same response and attached to the result.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}

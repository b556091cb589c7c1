/*
 * Base class for requests that send a JSON string as their body. Subclasses supply
 * parseNetworkResponse to turn the reply into T, which then reaches the success listener.
 */
package com.torsano.lib.ext.volley.request;

import com.torsano.lib.ext.volley.Request;
import com.torsano.lib.ext.volley.Response;

import java.nio.charset.Charset;

/**
 * 以JSON为请求体的Request基类
 *
 * @param <T> 响应解析后的类型
 */
public abstract class JsonRequest<T> extends Request<T> {

    /** 请求体字符集 */
    protected static final String PROTOCOL_CHARSET = "utf-8";

    private final Response.Listener<T> mListener;
    private final String mRequestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null success listener makes delivery a no-op.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() {
        // The string is encoded as UTF-8 on each call, and a null body stays null.
        return mRequestBody == null ? null : mRequestBody.getBytes(Charset.forName(PROTOCOL_CHARSET));
    }
}

/*
 * Base class for network requests. It holds the method, URL, error listener and retry policy, and
 * lets subclasses supply headers and a body. A worker thread calls parseNetworkResponse. The
 * delivery then hands the result to deliverResponse, or the error to deliverError, on the
 * delivery's own thread.
 */
package com.torsano.lib.ext.volley;

import java.util.Collections;
import java.util.Map;

/**
 * 所有网络请求的基类
 *
 * @param <T> 响应解析后的类型
 */
public abstract class Request<T> {

    /**
     * 请求方式
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /** 请求方式 */
    private final int mMethod;

    /** 请求地址 */
    private final String mUrl;

    /** 错误回调 */
    private final Response.ErrorListener mErrorListener;

    /** 重试策略 */
    private RetryPolicy mRetryPolicy;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
        // Volley's defaults: 2.5 s timeout, one retry, multiplier 1.
        mRetryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns this so calls can be chained. Passing null leaves the request without a policy.
     */
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /**
     * 请求头，子类可重写
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The default map is immutable, so an override must return its own map to add headers.
        return Collections.emptyMap();
    }

    /**
     * 请求体的Content-Type
     */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * 请求体(POST/PUT)，默认无
     */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    /**
     * 在工作线程中解析响应
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * 在主线程中分发解析结果
     */
    protected abstract void deliverResponse(T response);

    /**
     * 在主线程中分发错误
     */
    public void deliverError(VolleyError error) {
        // A request made with a null error listener drops errors silently.
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}

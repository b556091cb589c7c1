/*
 * Immutable result of parsing one request. It holds either a parsed value with its cache entry, or
 * a VolleyError, and the two are never set together. Instances come only from the success and
 * error factories, and the result is handed to the nested Listener or ErrorListener.
 */
package com.torsano.lib.ext.volley;

/**
 * 请求响应；
 *
 * @param <T> 请求的解析类型
 */
public class Response<T> {
    /** 解析结果 */
    public final T result;

    /** 缓存信息 */
    public final Cache.Entry cacheEntry;

    /** 出现错误 */
    public final VolleyError error;

    /** 是否为中间响应 */
    public boolean intermediate = false;

    /**
     * 返回一个成功响应体
     *
     * @param result
     * @param cacheEntry
     * @return
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        // cacheEntry may be null when the response should not be cached.
        return new Response<T>(result, cacheEntry);
    }

    /**
     * 返回一个失败响应
     *
     * @param error
     */
    public static <T> Response<T> error(VolleyError error) {
        // The result and cacheEntry of an error response are always null.
        return new Response<T>(error);
    }

    /**
     * 构造错误信息的响应
     */
    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    /**
     * 构造正常时的响应
     *
     * @param result
     * @param cacheEntry
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /**
     * 返回是否成功解析.
     */
    public boolean isSuccess() {
        // Only the error field decides success, so a success response with a null result still
        // counts as successful.
        return error == null;
    }


    /**
     * VolleyError 回调
     */
    public interface ErrorListener {
        public void onErrorResponse(VolleyError error);
    }

    /**
     * 响应成功的回调接口.
     */
    public interface Listener<T> {
        public void onResponse(T response);
    }
}

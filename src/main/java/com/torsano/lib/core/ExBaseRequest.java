/*
 * Sends HTTP requests through Volley-style queues, either as plain strings or as protobuf message
 * bodies, and keeps response text in an LRU cache keyed by the MD5 of the full request URL. The
 * cached variants build the URL from getRequestUrl and the params, may answer from cache with
 * status 2 and stop there, report -2 when offline, and otherwise queue the request on the main
 * queue. There, a success updates the cache and reports status 0, and a failure reports the HTTP
 * status or -1. Subclasses receive each cached-variant outcome through the onSuccess and onError
 * hooks and may override the URL, group key, headers and cache timeout. The direct variants skip
 * validation, cache and hooks, and use the second queue.
 */
package com.torsano.lib.core;

import android.content.Context;

import com.torsano.lib.core.callback.ExRequestCallback;
import com.torsano.lib.core.utils.ExCacheLru;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExMD5;
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.core.utils.ExVolley;
import com.torsano.lib.ext.volley.AuthFailureError;
import com.torsano.lib.ext.volley.DefaultRetryPolicy;
import com.torsano.lib.ext.volley.NetworkResponse;
import com.torsano.lib.ext.volley.RequestQueue;
import com.torsano.lib.ext.volley.Response;
import com.torsano.lib.ext.volley.VolleyError;
import com.torsano.lib.ext.volley.request.ProtoBufRequest;
import com.torsano.lib.ext.volley.request.StringRequest;
import com.torsano.lib.ext.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.AbstractMessage;

import java.util.Map;

/**
 * ExBaseRequest 基础请求包装类
 *
 */
public abstract class ExBaseRequest {

    /**
     * DEBUG
     */
    public static final String TAG = ExBaseRequest.class.getName();
    /**
     * 用户自定义Bundle key
     */
    public static final String EXTRA_KEY_USER_DEF = "user_def";
    /**
     * Volley 请求超时时间
     */
    private static final int REQUEST_TIME_OUT = 20 * 1000;
    /**
     * 主要请求
     */
    private RequestQueue mRequestMain;
    /**
     * 次要请求
     */
    private RequestQueue mRequest;
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * newInstance 初始化实例
     *
     * @param context 上下文
     * @return ExBaseRequest对象
     */
    public static ExBaseRequest newInstance(Context context) {
        // The anonymous subclass leaves both hooks empty, so results reach the caller only through
        // the ExRequestCallback passed to each call.
        return new ExBaseRequest(context) {
            @Override
            protected void onSuccess(int method, int what, String requestUrl, long requestTime, String result) {
            }

            @Override
            protected void onError(int method, int what, String requestUrl, long requestTime, String errorMsg, int errorCode) {
            }
        };
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public ExBaseRequest(Context context) {
        // With a null context, mContext stays null, and that null is then handed to the cache and
        // connectivity lookups in the cached request methods.
        if (context != null) {
            // Keeping the application context rather than the passed one means this object holds
            // no reference to an Activity.
            mContext = context.getApplicationContext();
        }
        // Cached requests are added to mRequestMain and direct requests to mRequest, so the two
        // kinds sit on separate queues.
        mRequestMain = ExVolley.getInstance(context).getVolleyQueueNew();
        mRequest = ExVolley.getInstance(context).getVolleyQueueNew();
    }

    /**
     * 获取请求地址，子类可重写实现
     *
     * @param url 请求地址
     * @return 请求地址
     */
    protected String getRequestUrl(String url) {
        // The default keeps the URL unchanged; the callers then append the params to whatever this
        // returns.
        return url;
    }

    /**
     * 获取分组Key值，子类可重写实现(返回空值时不分组缓存)
     *
     * @param url    URL地址
     * @param params 参数列表
     * @return 提供key值
     */
    protected String getGroupKey(String url, Map<String, String> params) {
        // The callers pass the already generated URL, so by default each distinct URL with its
        // params forms its own group. An override that returns null or empty makes the response
        // callbacks use the plain key-only cache put.
        return url;
    }

    /**
     * 设置请求头文件，子类可重写实现
     *
     * @return 请求头文件
     */
    protected Map<String, String> getRequestHeaders() {
        // Null makes getHeaders fall back to the request's own default headers. Any map returned
        // here is only used when a string body is sent.
        return null;
    }

    /**
     * 获取缓存超时时间，子类可重写实现
     *
     * @return 缓存超时时间
     */
    protected long getCacheTimeOut() {
        // A timeout of 0 turns off the freshness check, so a cache hit is always followed by a
        // network request when connected.
        return 0;
    }

    /**
     * 请求(带缓存)
     *
     * @param method         请求方式
     * @param url            请求URL
     * @param params         请求参数
     * @param body           请求体
     * @param what           请求标识
     * @param isRefresh      是否需要刷新，true:是，false:否
     * @param isTimeCache    是否开启时效性缓存
     * @param exRequestIface 请求回调接口
     */
    public void request(int method, String url, Map<String, String> params, final String body, final int what, final boolean isRefresh, final boolean isTimeCache, final ExRequestCallback exRequestIface) {
        // Checks run in this order: an empty url gives -3 before params are looked at. The
        // callback is dereferenced on every path, so it must not be null.
        if (ExIs.getInstance().isEmpty(url)) {
            exRequestIface.requestResult(what, "", -3);
            return;
        }
        // Params must be non-null even when there are none to send; an empty map is accepted,
        // while null yields -4.
        if (params == null) {
            exRequestIface.requestResult(what, "", -4);
            return;
        }
        String urlN = getRequestUrl(url);
        // The cache key is the MD5 of the URL with params, so identical URL and params share one
        // entry, and any change in a param value gives a separate entry.
        final String reuqestUrl = ExString.getInstance().getGenerateUrl(urlN, params);
        final String key = ExMD5.getInstance().getMD5(reuqestUrl);
        final String keyGroup;
        // getGroupKey is called twice here, so an override should return the same value on both
        // calls.
        if (ExIs.getInstance().isEmpty(getGroupKey(reuqestUrl, params))) {
            keyGroup = "";
        } else {
            keyGroup = ExMD5.getInstance().getMD5(getGroupKey(reuqestUrl, params));
        }
        // The cache is read when not refreshing, or when offline even if refreshing. A cache hit
        // is reported with status 2, and the method may still go on, so a caller can receive two
        // callbacks: for example 2 then 0 after a network fetch, or 2 then -2 when offline.
        if (!isRefresh || !ExIs.getInstance().isConnected(mContext)) {
            String result = ExCacheLru.getInstance(mContext).getAsString(key);
            if (!ExIs.getInstance().isEmpty(result)) {
                exRequestIface.requestResult(what, result, 2);
                // The stored time is looked up by both group key and key, while the cached text
                // itself is read by key alone.
                long time = ExCacheLru.getInstance(mContext).getValeOfTime(keyGroup, key);
                long timeout = getCacheTimeOut();
                // The early return happens only when all three values are non-zero and the entry
                // is younger than the timeout. For example, with timeout 60000 and an entry stored
                // 30000 ms ago, 30000 < 60000, so the cached result is the only callback. With an
                // entry stored 90000 ms ago, the request continues to the network.
                if (isTimeCache && timeout != 0 && time != 0) {
                    if (System.currentTimeMillis() - time < timeout) {
                        ExLog.getInstance().e("request ====> time = " + (System.currentTimeMillis() - time) + "/timeout = " + timeout);
                        return;
                    }
                }
            }
        }
        // Reached after any cache handling, so an offline caller with a stale or missing entry
        // gets -2, possibly after an earlier status-2 callback.
        if (!ExIs.getInstance().isConnected(mContext)) {
            exRequestIface.requestResult(what, "", -2);
            return;
        }
        ExLog.getInstance().e("request ====> requestUrl = " + reuqestUrl);
        // startReq is captured just before queuing, so consumeTime covers queue wait plus network
        // time. That value is passed to the hooks as requestTime.
        final long startReq = System.currentTimeMillis();
        StringRequest request = new StringRequest(method, reuqestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                long endReq = System.currentTimeMillis();
                long consumeTime = endReq - startReq;
                ExLog.getInstance().e("request ====> onResponse requestTime startReq = " + startReq + " / endReq = " + endReq + " / consumeTime = " + consumeTime);
                // A refresh drops the cached entry, and the next condition skips writing when
                // refreshing. So after a refresh response, the key has no cached text until a
                // later non-refresh call stores one.
                if (isRefresh) {
                    ExCacheLru.getInstance(mContext).remove(key);
                }
                if (!isRefresh && !ExIs.getInstance().isEmpty(response)) {
                    if (!ExIs.getInstance().isEmpty(keyGroup)) {
                        // The value stored for this key in its group is compared with the MD5 of
                        // the new response. The entry is removed and put again only when they
                        // differ, so an unchanged response leaves the existing entry as it is.
                        String oldMD5 = ExCacheLru.getInstance(mContext).getValue(keyGroup, key);
                        String newMD5 = ExMD5.getInstance().getMD5(response);
                        if (!oldMD5.equals(newMD5)) {
                            ExCacheLru.getInstance(mContext).remove(keyGroup, key);
                            ExCacheLru.getInstance(mContext).put(keyGroup, key, response);
                        }
                    } else {
                        ExCacheLru.getInstance(mContext).put(key, response);
                    }
                }
                // The per-call callback runs before the subclass hook, and both receive the same
                // response string.
                exRequestIface.requestResult(what, response, 0);
                ExBaseRequest.this.onSuccess(method, what, reuqestUrl, consumeTime, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                long endReq = System.currentTimeMillis();
                long consumeTime = endReq - startReq;
                ExLog.getInstance().e("request ====> onErrorResponse requestTime startReq = " + startReq + " / endReq = " + endReq + " / consumeTime = " + consumeTime);
                // Only errors that carry a network response yield the HTTP status code and the
                // error message. Failures without one, such as those where no response came back,
                // are reported as -1 with an empty message.
                if (error != null && null != error.networkResponse) {
                    exRequestIface.requestResult(what, error.getMessage(), error.networkResponse.statusCode);
                    ExBaseRequest.this.onError(method, what, reuqestUrl, consumeTime, error.getMessage(), error.networkResponse.statusCode);
                } else {
                    exRequestIface.requestResult(what, "", -1);
                    ExBaseRequest.this.onError(method, what, reuqestUrl, consumeTime, "", -1);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When body is null, any subclass headers are discarded and the defaults are used.
                // When a body is set, subclass headers win unless getRequestHeaders returned null.
                // For example, a GET with headers from the override still sends the default
                // headers.
                Map<String, String> headers = getRequestHeaders();
                if (null == body) {
                    headers = super.getHeaders();
                } else {
                    if (null == headers) {
                        headers = super.getHeaders();
                    }
                }
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes() with no argument encodes using the platform default charset.
                return null == body ? super.getBody() : body.getBytes();
            }
        };
        // Each request gets a 20-second initial timeout and at most one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIME_OUT, 1, 1.0f));
        mRequestMain.add(request);
    }

    /**
     * 请求(直接传入URL地址和设置请求方式)
     *
     * @param method         请求方式
     * @param url            请求URL
     * @param body           请求体
     * @param what           请求标识
     * @param exRequestIface 请求回调接口
     */
    public void request(int method, final String url, final String body, final int what, final ExRequestCallback exRequestIface) {
        // This variant does no url or params checks, no cache lookup or write, and no connectivity
        // test, and it never calls onSuccess or onError. The url is sent exactly as given, without
        // getRequestUrl.
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                exRequestIface.requestResult(what, response, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && null != error.networkResponse) {
                    exRequestIface.requestResult(what, error.getMessage(), error.networkResponse.statusCode);
                } else {
                    exRequestIface.requestResult(what, "", -1);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = getRequestHeaders();
                if (null == body) {
                    headers = super.getHeaders();
                } else {
                    if (null == headers) {
                        headers = super.getHeaders();
                    }
                }
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return null == body ? super.getBody() : body.getBytes();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIME_OUT, 1, 1.0f));
        // Direct requests go to the second queue, separate from the cached ones on mRequestMain.
        mRequest.add(request);
    }

    /**
     * ProtoBuf 请求方法
     *
     * @param method         请求方式
     * @param url            请求URL
     * @param params         请求参数
     * @param body           请求体
     * @param what           请求标识
     * @param isRefresh      是否刷新
     * @param isTimeCache    是否开启时效性缓存
     * @param exRequestIface 回调接口
     */
    public void requestProtoBuf(int method, String url, Map<String, String> params, final AbstractMessage body, final int what, final boolean isRefresh, final boolean isTimeCache, final ExRequestCallback exRequestIface) {
        // The cache and status logic match the string request method. The difference is that there
        // is no getHeaders override, so getRequestHeaders is never consulted and the request uses
        // the defaults of ProtoBufRequest.
        if (ExIs.getInstance().isEmpty(url)) {
            exRequestIface.requestResult(what, "", -3);
            return;
        }
        if (params == null) {
            exRequestIface.requestResult(what, "", -4);
            return;
        }
        String urlN = getRequestUrl(url);
        final String reuqestUrl = ExString.getInstance().getGenerateUrl(urlN, params);
        final String key = ExMD5.getInstance().getMD5(reuqestUrl);
        final String keyGroup;
        if (ExIs.getInstance().isEmpty(getGroupKey(reuqestUrl, params))) {
            keyGroup = "";
        } else {
            keyGroup = ExMD5.getInstance().getMD5(getGroupKey(reuqestUrl, params));
        }
        if (!isRefresh || !ExIs.getInstance().isConnected(mContext)) {
            String result = ExCacheLru.getInstance(mContext).getAsString(key);
            if (!ExIs.getInstance().isEmpty(result)) {
                exRequestIface.requestResult(what, result, 2);
                long time = ExCacheLru.getInstance(mContext).getValeOfTime(keyGroup, key);
                long timeout = getCacheTimeOut();
                if (isTimeCache && timeout != 0 && time != 0) {
                    if (System.currentTimeMillis() - time < timeout) {
                        ExLog.getInstance().e("request ====> time = " + (System.currentTimeMillis() - time) + "/timeout = " + timeout);
                        return;
                    }
                }
            }
        }
        if (!ExIs.getInstance().isConnected(mContext)) {
            exRequestIface.requestResult(what, "", -2);
            return;
        }
        ExLog.getInstance().e("request ====> requestUrl = " + reuqestUrl);
        final long startReq = System.currentTimeMillis();
        ProtoBufRequest request = new ProtoBufRequest(method, reuqestUrl, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                long endReq = System.currentTimeMillis();
                long consumeTime = endReq - startReq;
                ExLog.getInstance().e("request ====> onResponse requestTime startReq = " + startReq + " / endReq = " + endReq + " / consumeTime = " + consumeTime);
                if (isRefresh) {
                    ExCacheLru.getInstance(mContext).remove(key);
                }
                // The raw bytes are decoded with the charset that HttpHeaderParser reads from the
                // response headers. This decoded string is what gets cached, hashed and reported.
                String result = ExConvert.getInstance().getByte2String(response.data, HttpHeaderParser.parseCharset(response.headers));
                if (!isRefresh && !ExIs.getInstance().isEmpty(result)) {
                    if (!ExIs.getInstance().isEmpty(keyGroup)) {
                        String oldMD5 = ExCacheLru.getInstance(mContext).getValue(keyGroup, key);
                        String newMD5 = ExMD5.getInstance().getMD5(result);
                        if (!oldMD5.equals(newMD5)) {
                            ExCacheLru.getInstance(mContext).remove(keyGroup, key);
                            ExCacheLru.getInstance(mContext).put(keyGroup, key, result);
                        }
                    } else {
                        ExCacheLru.getInstance(mContext).put(key, result);
                    }
                }
                exRequestIface.requestResult(what, result, 0);
                ExBaseRequest.this.onSuccess(method, what, reuqestUrl, consumeTime, result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                long endReq = System.currentTimeMillis();
                long consumeTime = endReq - startReq;
                ExLog.getInstance().e("request ====> onErrorResponse requestTime startReq = " + startReq + " / endReq = " + endReq + " / consumeTime = " + consumeTime);
                if (error != null && null != error.networkResponse) {
                    exRequestIface.requestResult(what, error.getMessage(), error.networkResponse.statusCode);
                    ExBaseRequest.this.onError(method, what, reuqestUrl, consumeTime, error.getMessage(), error.networkResponse.statusCode);
                } else {
                    exRequestIface.requestResult(what, "", -1);
                    ExBaseRequest.this.onError(method, what, reuqestUrl, consumeTime, "", -1);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // A non-null message is serialized to its protobuf wire bytes as the request body.
                return null == body ? super.getBody() : body.toByteArray();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIME_OUT, 1, 1.0f));
        mRequestMain.add(request);
    }

    /**
     * ProtoBuf 请求(直接传入URL地址和设置请求方式)
     *
     * @param method         请求方式
     * @param url            请求URL
     * @param body           请求体
     * @param what           请求标识
     * @param exRequestIface 请求回调接口
     */
    public void requestProtoBuf(final int method, final String url, final AbstractMessage body, final int what, final ExRequestCallback exRequestIface) {
        // This is the direct protobuf variant: it makes no checks, does no caching and calls no
        // hooks, and it sends the url unchanged on the second queue.
        ProtoBufRequest request = new ProtoBufRequest(method, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The response bytes are decoded with the charset from the response headers before
                // being reported with status 0.
                exRequestIface.requestResult(what, ExConvert.getInstance().getByte2String(response.data, HttpHeaderParser.parseCharset(response.headers)), 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && null != error.networkResponse) {
                    exRequestIface.requestResult(what, error.getMessage(), error.networkResponse.statusCode);
                } else {
                    exRequestIface.requestResult(what, "", -1);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return null == body ? super.getBody() : body.toByteArray();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIME_OUT, 1, 1.0f));
        // Queued on mRequest, so it shares the queue with direct string requests and not with
        // cached calls.
        mRequest.add(request);
    }

    /**
     * onSuccess 请求成功回调
     *
     * @param method      请求方式
     * @param what        请求标识
     * @param requestUrl  请求地址
     * @param requestTime 请求耗时
     * @param result      回调结果
     */
    protected abstract void onSuccess(int method, int what, String requestUrl, long requestTime, String result);

    /**
     * onError 请求失败回调
     *
     * @param method      请求方式
     * @param what        请求标识
     * @param requestUrl  请求地址
     * @param requestTime 请求耗时
     * @param errorMsg    错误详情
     * @param errorCode   错误编码
     */
    protected abstract void onError(int method, int what, String requestUrl, long requestTime, String errorMsg, int errorCode);
}

/*
 * Builds a RequestQueue with no cache that sends requests through BasicNetwork and delivers
 * results through a Handler on the main looper.
 */
package com.torsano.lib.ext.volley.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsano.lib.ext.volley.ExecutorDelivery;
import com.torsano.lib.ext.volley.RequestQueue;

/**
 * 创建请求队列
 */
public class Volley {

    /**
     * 创建不带缓存的请求队列，响应在主线程回调
     *
     * @param context 上下文(未使用，保留接口)
     */
    public static RequestQueue newRequestQueueNoCache(Context context) {
        return new RequestQueue(new BasicNetwork(), new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }
}

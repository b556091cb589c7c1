/*
 * Singleton that holds the application Context and a lazily built Volley request queue with no
 * cache. Requests are added to that queue. getInstance should be called with a non-null context
 * before any queue is created.
 */
package com.torsano.lib.core.utils;

import android.content.Context;

import com.torsano.lib.ext.volley.Request;
import com.torsano.lib.ext.volley.RequestQueue;
import com.torsano.lib.ext.volley.toolbox.Volley;

/**
 * Volley封装
 *
 */
public class ExVolley {

    public static final String TAG = ExVolley.class.getSimpleName();
    private RequestQueue mVolley;
    private RequestQueue mVolleySSL;
    private static Context mContext;

    /**
     * 获得这个Volley管理类
     */
    public static ExVolley getInstance(Context context) {
        // Only the first non-null context is kept, as its application context so an Activity is
        // not held. Later contexts are ignored.
        if(mContext == null && context != null){
            mContext = context.getApplicationContext();
        }
        return VolleyHolder.mgr;
    }

    private static class VolleyHolder {
        private static final ExVolley mgr = new ExVolley();
    }

    public RequestQueue getVolleyQueue() {
        // The queue is built on first use and reused afterwards. addNormal fills the same field,
        // so both paths share one queue.
        if (mVolley == null) {
            mVolley = Volley.newRequestQueueNoCache(mContext);
        }
        return mVolley;
    }

    /**
     * Builds a fresh queue on every call and does not keep it in mVolley.
     */
    public RequestQueue getVolleyQueueNew(){
        return Volley.newRequestQueueNoCache(mContext);
    }

    public RequestQueue getVolleySSLQueue() {
        if(mVolleySSL == null){
        }
        return mVolleySSL;
    }

    public void add(Request request) {
        addNormal(request);
    }

    /**
     * HTTPS 请求不会被加入队列
     */
    public void add(Request request, String url) {
        if (!isSSL(url)) {
            addNormal(request);
        }
    }

    public void addNormal(Request request){
        if (mVolley == null) {
            mVolley = Volley.newRequestQueueNoCache(mContext);
        }
        mVolley.add(request);
    }

    private boolean isSSL(String url) {
        return url.startsWith("https://");
    }

}

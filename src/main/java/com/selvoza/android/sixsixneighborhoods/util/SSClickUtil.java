/*
 * Reports a click event to the server: clickEvent builds the request URL and JSON body for the
 * current user and queues a POST on the shared Volley queue. The response is only logged. Any
 * exception while building or queueing is caught and logged, so a failed report never reaches the
 * caller.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Context;

import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExVolley;
import com.torsano.lib.ext.volley.AuthFailureError;
import com.torsano.lib.ext.volley.Response;
import com.torsano.lib.ext.volley.VolleyError;
import com.torsano.lib.ext.volley.request.StringRequest;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSAppNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;

import java.util.HashMap;
import java.util.Map;

/**
 * 点击统计: 以 appLog/clickAcquisition/ 接口上报(POST, 签名JSON)
 * <p>
 * type/desc 为 SSContants.ClickObject 的值, clickSource 为 SSContants.ClickSource 的编号
 */
public class SSClickUtil {

    public static final String TAG = SSClickUtil.class.getSimpleName();

    /**
     * 上报一次点击(无点击来源)
     */
    public static void clickEvent(Context context, int type, String desc) {
        clickEvent(context, type, desc, 0);
    }

    /**
     * 上报一次点击; clickSource &lt;= 0 时不带点击来源
     */
    public static void clickEvent(Context context, int type, String desc, int clickSource) {
        // Without a context or an application instance nothing is sent.
        if (context == null || SSApplication.getInstance() == null) {
            return;
        }
        try {
            // The user id is read from the application's admin user at call time; if that lookup
            // throws, the catch below drops the event.
            String userId = SSApplication.getInstance().getAdminUser().uid;
            String requestUrl = SSGenerateNet.getInstance().generateParamExtUrl("appLog/clickAcquisition/");
            final String body = SSAppNet.getInstance().getBodyClickClick(userId, type, clickSource, desc);
            ExLog.getInstance().d(TAG, "clickEvent url = " + requestUrl + " body = " + body);
            // Method 1 is POST
            StringRequest request = new StringRequest(1, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ExLog.getInstance().d(TAG, "clickEvent onResponse = " + s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ExLog.getInstance().e(TAG, "clickEvent onErrorResponse");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Built fresh on each call, declaring the JSON body that getBody sends.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Charset", "UTF-8");
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept-Encoding", "gzip,deflate");
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // body is final so this anonymous request can send it whenever the queue asks
                    // for the body.
                    return body.getBytes();
                }
            };
            // Adding to the queue returns at once; the request is sent later by Volley.
            ExVolley.getInstance(context.getApplicationContext()).add(request);
        } catch (Exception e) {
            // 统计失败不影响业务
            ExLog.getInstance().e(TAG, "clickEvent failed");
        }
    }
}

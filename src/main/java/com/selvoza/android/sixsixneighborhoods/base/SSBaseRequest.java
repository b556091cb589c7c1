/*
 * Singleton request layer on ExBaseRequest. It builds full URLs from the server host, a fixed REST
 * path, the action and the device id. It also supplies JSON headers, a cache group key taken from
 * params and a cache timeout taken from the app config. After a request finishes, onSuccess or
 * onError condenses the outcome into codes and hands it to startCollectRequest. That method adds
 * the last known location and posts a record to the appLog/requestStatus/ endpoint through the
 * same request method.
 */
package com.selvoza.android.sixsixneighborhoods.base;

import android.content.Context;

import com.torsano.lib.core.ExBaseRequest;
import com.torsano.lib.core.callback.ExRequestCallback;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExLog;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSLocation;
import com.selvoza.android.sixsixneighborhoods.lib.BaiDuLocation;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSSysAppNet;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求基类 单例模式
 */
public class SSBaseRequest extends ExBaseRequest {
    /**
     * Used for the device id and the log body; when built through getInstance it is the
     * application context.
     */
    private Context mContext;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static SSBaseRequest INSTANCE;

    /**
     * 构建实例
     */
    public static SSBaseRequest newInstance(Context context) {
        // Builds a separate object each call, outside the shared singleton.
        return new SSBaseRequest(context);
    }


    /**
     * 获取单例
     */
    public static SSBaseRequest getInstance(Context context) {
        // The first caller's application context is kept in the singleton. Later calls ignore their argument.
        if (SSBaseRequest.INSTANCE == null) {
            INSTANCE = SSBaseRequest.newInstance(context.getApplicationContext());
        }
        return INSTANCE;
    }

    public SSBaseRequest(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected String getRequestUrl(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append(SSApplication.getInstance().mServerHostUrl);
        sb.append("/rest/v1.0/");
        sb.append(url);
        // The device id is appended right after url with no separator. For example, host H and url
        // "a/b/" give "H/rest/v1.0/a/b/" followed by the id, so url must end with whatever the id
        // needs in front of it.
        sb.append(ExDevice.getInstance().getDeviceId(mContext));
        return sb.toString();
    }

    @Override
    protected String getGroupKey(String url, Map<String, String> params) {
        // Returns the value of the "cacheGroupKey" param, which stays in the map. Returns an empty
        // string when params is null or lacks the key.
        if (params != null && params.containsKey("cacheGroupKey")) {
            return params.get("cacheGroupKey");
        }
        return "";
    }

    @Override
    protected long getCacheTimeOut() {
        // Multiplies refreshInterval by 1000; for example, 300 gives 300000.
        return SSApplication.getInstance().getAppConfig().refreshInterval * 1000;
    }

    /**
     * 配置请求头
     */
    @Override
    protected Map<String, String> getRequestHeaders() {
        // A new map is built on each call, so changes to one request's headers never reach
        // another.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Charset", "UTF-8");
        headers.put("Content-Type", "application/json");
        headers.put("Accept-Encoding", "gzip,deflate");
        return headers;
    }

    @Override
    protected void onSuccess(final int method, final int what, final String url, long requestTime, String result) {
        // A reply that does not parse, or lacks its result, is still reported, with -1 for service
        // code, HTTP status and status.
        RequestResult requestResult = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        if (requestResult != null && requestResult.result != null) {
            // HTTP status is recorded as a fixed 200 on this path; the service code, status and
            // message come from the parsed body.
            startCollectRequest(requestResult.serviceCode, method, what, url, 200, requestResult.result.status, requestResult.result.message, requestTime);
        } else {
            startCollectRequest(-1, method, what, url, -1, -1, "", requestTime);
        }
    }

    @Override
    protected void onError(int method, int what, String url, long requestTime, String error, int stateCode) {
        // Only the transport state code is real here; the service code and status are -1, the
        // message is empty, and the error text is not passed on.
        startCollectRequest(-1, method, what, url, stateCode, -1, "", requestTime);
    }

    /**
     * 收集请求反馈
     *
     * @param serviceCode 服务类型
     * @param method      请求类型
     * @param what        请求编号
     * @param url         请求地址
     * @param httpStatus  http状态码
     * @param status      具体状态
     * @param message     错误返回
     * @param requestTime 请求时间
     */
    private synchronized void startCollectRequest(int serviceCode, int method, int what, String url, int httpStatus, int status, String message, long requestTime) {
        // Coordinates stay 0,0 when BaiDuLocation has no result.
        double gpsX = 0;
        double gpsY = 0;

        SSLocation ssLocation = BaiDuLocation.getInstance().getResult();
        if (ssLocation != null) {
            gpsX = ssLocation.x;
            gpsY = ssLocation.y;
        }
        // The log endpoint URL comes from SSGenerateNet, not from getRequestUrl.
        String url_requestStatus = SSGenerateNet.getInstance().generateUrlByAction("appLog/requestStatus/");
        String json_requestStatus = SSSysAppNet.getInstance().getBodyCollectRequest(
                mContext,
                serviceCode,
                url,
                method,
                httpStatus,
                status,
                message,
                requestTime,
                gpsX,
                gpsY,
                "");
        ExLog.getInstance().e("request ====> startCollectRequest requestResult body = " + json_requestStatus);
        // 1: POST
        request(1, url_requestStatus, json_requestStatus, what, new ExRequestCallback() {
            @Override
            public void requestResult(int what, String result, int stateCode) {
                // The reply to the log post is only logged; the url shown is the original
                // request's url, captured from the outer parameter, not the log endpoint.
                ExLog.getInstance().e("request ====> startCollectRequest requestResult what = " + what + " / url = " + url + " / result = " + result + " / statusCode = " + stateCode);
            }
        });
    }

    /**
     * 请求反馈基类
     */
    public static class RequestResult {
        public int serviceCode;

        /**
         * When this is null, onSuccess reports the reply with -1 codes.
         */
        public Result result;

        public static class Result {
            public int status;
            /**
             * Starts as an empty string.
             */
            public String message = "";
        }
    }
}

/*
 * Builds the signed request bodies and URL strings for system-level calls: sharing, master-data
 * versions, push client binding, device and app info collection, and reporting of API request
 * metrics. Each body method starts from generateParam(), fills string values, and passes the map
 * to getBodySign, which produces the returned body. The URL methods only swap placeholders in the
 * given URL. One shared instance is reached through getInstance.
 */
package com.selvoza.android.sixsixneighborhoods.net;

import android.app.Activity;
import android.content.Context;

import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExNet;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;

import java.util.Map;

/**
 * 系统 APP 操作数据请求类
 */
public class SSSysAppNet extends SSBaseNet {

    public static final String TAG = SSSysAppNet.class.getSimpleName();

    private static SSSysAppNet INSTANCE;

    public static SSSysAppNet getInstance() {

        // The instance is created on the first call, and every later call returns that same
        // object.
        if (null == INSTANCE) {
            INSTANCE = new SSSysAppNet();
        }
        return INSTANCE;
    }

    /**
     * 分享调用
     * TYPE:post
     */
    public String getBodyShareBefore(String url) {

        Map<String, String> params = generateParam();
        params.put("url",url);

        return getBodySign(params);
    }

    /**
     * 获取分享回调的请求体
     *  @userId: 用户Id
     *  @feedsType: 分享对象类型
     *  @feedsId: 分享对象Id
     *  @uuid: 分享Id
     *  @shareTo: 分享给谁
     * @param userId
     * @param feedsType
     * @param feedsID
     * @param uuID
     * @param shareTo
     * @return
     */
    public String getBodyShareCallback(String userId,String feedsType,String feedsID,String uuID,String shareTo){
        Map<String,String> params = generateParam();
        params.put("userId",userId);
        params.put("feedsType",feedsType);
        params.put("feedsId",feedsID);
        params.put("uuid",uuID);
        params.put("shareTo",shareTo);
        return getBodySign(params);
    }

    /**
     * 获取主数据
     */
    public String getActionMainData(String url, long v) {
        // Every "<v>" in the URL becomes the decimal text of v; for example v = 12 turns ".../<v>"
        // into ".../12". The three methods below apply the same substitution.
        return url.replace("<v>", String.valueOf(v));
    }

    /**
     * 获取区域列表
     */
    public String getActionMainDataOfRegions(String url, long v) {
        return url.replace("<v>", String.valueOf(v));
    }

    /**
     * 获取品类列表
     */
    public String getActionMainDataOfStyle(String url, long v) {
        return url.replace("<v>", String.valueOf(v));
    }

    /**
     * 获取标签列表
     */
    public String getActionMainDataOfTag(String url, long v) {
        return url.replace("<v>", String.valueOf(v));
    }

    /**
     * "绑定推送id"
     * @param url
     * @param clientId  应用 Id
     * @param token
     * @return 处理之后的 url
     */
    public String getActionBindClient(String url, String clientId,String token) {
        // String.replace substitutes every occurrence, first of "<clientId>" and then of
        // "<token>".
        return url.replace("<clientId>",clientId).replace("<token>",token);
    }


    /**
     * Returns the URL unchanged, since this action has no placeholders to fill.
     */
    public String getActionCollectAppInfo(String url){
        return url;
    }

   /** 收集设备信息
    * @param activity
    * @return 包含 deviceId, mobile_model, osv, width, height, channelId, userId, sim_no, mac 的请求体
    * */
    public String getBodyCollectDeviceInfo(Activity activity){
        Map<String, String> params = generateParam();
        // The device id, channel meta value, SIM and MAC are read through the application context,
        // while the screen width and height come from the activity passed in.
        params.put("deviceId", ExDevice.getInstance().getDeviceId(SSApplication.getContext()));
        params.put("mobile_model", ExDevice.getInstance().getProductModel());
        params.put("osv", ExDevice.getInstance().getOSVersion());
        params.put("width", ExDevice.getInstance().getResolutionWidth(activity)+"");
        params.put("height", ExDevice.getInstance().getResolutionHeight(activity)+"");
        params.put("channelId",ExDevice.getInstance().getMetaValue(SSApplication.getContext(),"UMENG_CHANNEL"));
        // In this body userId is always sent as an empty string.
        params.put("userId", "");
        params.put("sim_no", ExDevice.getInstance().getSIM(SSApplication.getContext()));
        params.put("mac", ExDevice.getInstance().getMacAddress(SSApplication.getContext()));
        return getBodySign(params);
    }

    /**
     *
     * @param gps_x 经度
     * @param gps_y 纬度
     * @param gps_name gps地址，中文地址
     * @return 包含 deviceId, net_provider, net_type, gps_x, gps_y, gps_name, userId, community 的请求体
     *
     */
    public String getBodyCollectAppInfo(double gps_x,double gps_y,String gps_name,String userId,String CommunityId){
        Map<String, String> params = generateParam();
        params.put("deviceId", ExDevice.getInstance().getDeviceId(SSApplication.getContext()));
        params.put("net_provider", ExDevice.getInstance().getNetProvider(SSApplication.getContext()));
        params.put("net_type", ExDevice.getInstance().getNetWorkType(SSApplication.getContext()));
        // Joining with "" turns the doubles into text, and a null gps_name, userId or CommunityId
        // becomes the text "null" rather than being left out.
        params.put("gps_x", "" + gps_x);
        params.put("gps_y", "" + gps_y);
        params.put("gps_name", "" + gps_name);
        params.put("userId", "" + userId);
        params.put("community", "" + CommunityId);

        return getBodySign(params);
    }

    /**
     * 收集 请求 API 信息
     * @param serviceCode 业务错误代码
     * @param url api
     * @param method 接口请求方式 0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param httpStatus HTTP返回code
     * @param status 自定义返回code
     * @param message 自定义返回信息
     * @param time 接口耗时
     * @return
     */
    public String getBodyCollectRequest(Context context,int serviceCode,String url,int method,int httpStatus,int status,
                                        String message,long time,double gpsX, double gpsY,String address){

        Map<String,String> params = generateParam();
        // A value of -1 means "not set" for serviceCode, httpStatus and status, and their keys are
        // then left out of the body.
        if(serviceCode != -1){
            params.put("serviceCode",""+serviceCode);
        }

        params.put("url", url);
        // Method codes 0 to 3 map to GET, POST, PUT and DELETE; for example 1 gives "POST". Any
        // other code leaves "method" out.
        if(method == 0){
            params.put("method", "GET");
        }
        if(method == 1){
            params.put("method","POST");
        }
        if(method == 2){
            params.put("method","PUT");
        }
        if(method == 3){
            params.put("method","DELETE");
        }

        if(httpStatus != -1){
            params.put("httpStatus",""+httpStatus);
        }

        if(status != -1){
            params.put("status",""+status);
        }

        params.put("message", message);
        params.put("time", "" + time);

        params.put("netProvider", ExDevice.getInstance().getNetProvider(SSApplication.getContext()));

        // A Wi-Fi connection, checked with the caller's context, is reported as the fixed text
        // "WIFI"; otherwise the device's reported network type is used.
        if (ExNet.getInstance().isConnectedByWifi(context)) {
            params.put("netType", "WIFI");
        }else {
            params.put("netType", ExDevice.getInstance().getNetWorkType(SSApplication.getContext()));
        }

        // gpsX is sent as longitude and gpsY as latitude, both as String.valueOf text of the
        // doubles.
        params.put("lng",String.valueOf(gpsX));
        params.put("lat",String.valueOf(gpsY));

        if(!ExIs.getInstance().isEmpty(address)){
            params.put("address",address);
        }


        // userId is added only when the current admin user has a non-empty uid, so requests made
        // before login go out without it.
        if(!ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().uid)){
            params.put("userId", SSApplication.getInstance().getAdminUser().uid);
        }

        return getBodySign(params);
    }


}

package com.torsano.lib.core.ible;

import java.util.Map;

/**
 * 网络请求事件接口
 */
public interface ExNetIble
{
    int CODE_NET_UNAVAILABLE = -2;
    int CODE_URL_IS_NULL = -3;
    int CODE_PARAM_IS_NULL = -4;

    /**
     * 初始化网络请求参数
     *
     * @param requestCode 请求码
     *
     * @return 请求参数
     */
    Map<String, String> onInitNet(int requestCode);

    /**
     * 网络请求处理事件
     *
     * @param code 请求码
     * @param res 请求结果
     * @param isCacheResult 是否使用缓存
     * @param url 请求的url
     */
    void onSuccess(int code, String res, boolean isCacheResult, String url);

    /**
     * 网络请求错误处理事件
     *
     * @param code 请求码
     * @param errorNo 错误码
     * @param strMsg 错误信息
     * @param url 请求的url
     */
    void onError(int code, int errorNo, String strMsg, String url);
}

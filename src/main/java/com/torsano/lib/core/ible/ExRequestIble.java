package com.torsano.lib.core.ible;

public interface ExRequestIble
{
    /**
     *
     * @param url GET请求的url
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     * @param tag 标记用于需要取消请求时使用
     */
    void requestGet(String url, int code, boolean isShowDialog, String tag);

    /**
     * @param url GET请求的url
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     */
    void requestGet(String url, int code, boolean isShowDialog);

    /**
     *
     * @param url GET请求的url
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     * @param isCache 是否需要缓存
     */
    void requestGet(String url, int code, boolean isShowDialog, boolean isCache);

    /**
     *
     * @param url GET请求的url
     * @param code 请求码
     * @param isCache 是否需要缓存
     * @param isShowDialog 是否显示等待条
     * @param tag 标记用于需要取消请求时使用
     */
    void requestGet(String url, int code, boolean isShowDialog, boolean isCache, String tag);

    /**
     * @param url POST请求的url
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     */
    void requestPost(String url, int code, boolean isShowDialog);

    /**
     * @param url POST请求的url
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     * @param tag 标记用于需要取消请求时使用
     */
    void requestPost(String url, int code, boolean isShowDialog, String tag);

    /**
     * @param url POST请求的url
     * @param jsonObjRequest POST的Body参数
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     */
    void requestPostByBody(String url, String jsonObjRequest, int code, boolean isShowDialog);

    /**
     *
     * @param url POST请求的url
     * @param jsonObjRequest POST的Body参数
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     * @param tag 标记用于需要取消请求时使用
     */
    void requestPostByBody(String url, String jsonObjRequest, int code, boolean isShowDialog, String tag);

    /**
     * @param url DELETE请求的url
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     */
    void requestDelete(String url, int code, boolean isShowDialog);

    /**
     * @param url DELETE请求的url
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     * @param tag 标记用于需要取消请求时使用
     */
    void requestDelete(String url, int code, boolean isShowDialog, String tag);

    /**
     * @param url PUT请求的url
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     */
    void requestPut(String url, int code, boolean isShowDialog);

    /**
     * @param url PUT请求的url
     * @param code 请求码
     * @param isShowDialog 是否显示等待条
     * @param tag 标记用于需要取消请求时使用
     */
    void requestPut(String url, int code, boolean isShowDialog, String tag);

    /**
     * @param url PUT请求的url
     * @param putString PUT的Body参数
     * @param isShowDialog 是否显示等待条
     * @param code 请求码
     */
    void requestPutByBody(String url, String putString, int code, boolean isShowDialog);

    /**
     * @param url PUT请求的url
     * @param putString PUT的Body参数
     * @param isShowDialog 是否显示等待条
     * @param code 请求码
     * @param tag 标记用于需要取消请求时使用
     */
    void requestPutByBody(String url, String putString, int code, boolean isShowDialog, String tag);

    /**
     * 请求
     *
     * @param mMethod 请求方式
     * @param mUrl 请求的url
     * @param mRequestJsonObj 请求的JSONObj，若无则为null
     * @param mCode 请求码
     * @param isCache 是否需要缓存
     * @param isShowDialog 是否显示等待条
     * @param tag 标记用于需要取消请求时使用
     */
    void request(int mMethod, String mUrl, String mRequestJsonObj, int mCode, boolean isCache, boolean isShowDialog, String tag);
}

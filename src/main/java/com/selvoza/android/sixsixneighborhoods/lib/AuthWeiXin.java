/*
 * Wraps the WeChat SDK. init creates and registers the API object, login and getToken send
 * authorization requests through it, and handleIntent passes the intents that come back to a
 * caller's event handler. getUser and getWeiXinTokenUrl only assemble request parameters and make
 * no network call. As with the other singletons, getInstance replaces the stored activity on every
 * call, and init must run before any method that uses mApi.
 */
package com.selvoza.android.sixsixneighborhoods.lib;

import android.app.Activity;
import android.content.Intent;

import com.torsano.lib.core.utils.ExString;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class AuthWeiXin {

    public static final String TAG = AuthWeiXin.class.getSimpleName();
    public static final String APP_URL_WEIXIN_AUTH = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String ACTION_GET_USER_INFO = "https://api.weixin.qq.com/sns/userinfo";

    private static AuthWeiXin INSTANCE;

    private static Activity mActivity;
    private IWXAPI mApi;

    public static AuthWeiXin getInstance(Activity activity) {
        if (INSTANCE == null) {
            INSTANCE = new AuthWeiXin();
        }
        mActivity = activity;
        return INSTANCE;
    }

    public IWXAPI getIWXAPI() {
        return mApi;
    }

    /**
     * Creates the API object for this key and registers the app with it; login, getToken,
     * handleIntent and getIWXAPI all depend on this having run.
     */
    public void init(String appKey) {
        mApi = WXAPIFactory.createWXAPI(mActivity, appKey, true);
        mApi.registerApp(appKey);
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler listener) {
        mApi.handleIntent(intent, listener);
    }

    /**
     * Sends an auth request for the snsapi_userinfo scope with a fixed state string; the response
     * is delivered through handleIntent.
     */
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mApi.sendReq(req);
    }

    /**
     * Builds the same kind of request as login but asks for the post_timeline scope.
     */
    public void getToken() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "post_timeline";
        req.state = "none";
        mApi.sendReq(req);
    }

    /**
     * Builds the parameter map for a call to ACTION_GET_USER_INFO; null arguments are stored as
     * null values.
     */
    public Map<String, String> getUser(String access_token, String openid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", access_token);
        map.put("openid", openid);
        return map;
    }

    /**
     * 获取玩微信Sdk后的 URL
     */
    public String getWeiXinTokenUrl(String code) {
        // Collects appid, secret, the code returned by a completed auth request and the grant
        // type, then hands ExString the APP_URL_WEIXIN_AUTH base and this map to build the URL.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appid", "YOUR_WEIXIN_APP_ID");
        map.put("secret", "YOUR_WEIXIN_APP_SECRET");
        map.put("code", code);
        map.put("grant_type", "authorization_code");

        return ExString.getInstance().getGenerateUrl(APP_URL_WEIXIN_AUTH, map);
    }

}

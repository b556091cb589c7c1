// Stand-in for com.tencent.connect.auth.QQToken (Tencent QQ open SDK): the app id and the (never
// granted) access token and openid of a QQ sign-in.
package com.tencent.connect.auth;

public class QQToken {

    private final String mAppId;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAccessToken() {
        return null;
    }

    public String getOpenId() {
        return null;
    }
}

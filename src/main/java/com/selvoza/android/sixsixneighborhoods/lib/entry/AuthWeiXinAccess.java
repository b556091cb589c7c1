package com.selvoza.android.sixsixneighborhoods.lib.entry;

import com.google.gson.annotations.SerializedName;

/**
 * 微信授权accessToken
 */
public class AuthWeiXinAccess {

    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("expires_in")
    public int expiresIn;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("openid")
    public String openId;
    @SerializedName("scope")
    public String scope;
    @SerializedName("unionid")
    public String unionid;

}

package com.selvoza.android.sixsixneighborhoods.lib.entry;

import com.google.gson.annotations.SerializedName;

/**
 * 腾讯授权accessToken
 */
public class AuthTencentAccess {

    @SerializedName("ret")
    public int ret;
    @SerializedName("pay_token")
    public String payToken;
    @SerializedName("pf")
    public String pf;
    @SerializedName("query_authority_cost")
    public int queryAuthorityCost;
    @SerializedName("authority_cost")
    public int authorityCost;
    @SerializedName("openid")
    public String openId;
    @SerializedName("expires_in")
    public int expiresIn;
    @SerializedName("pfkey")
    public String pfKey;
    @SerializedName("msg")
    public String msg;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("login_cost")
    public int loginCost;

}

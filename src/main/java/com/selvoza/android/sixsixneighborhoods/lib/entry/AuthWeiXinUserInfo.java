package com.selvoza.android.sixsixneighborhoods.lib.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 微信授权个人信息
 */
public class AuthWeiXinUserInfo {

    @SerializedName("openid")
    public String openid;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("sex")
    public int sex;
    @SerializedName("language")
    public String language;
    @SerializedName("city")
    public String city;
    @SerializedName("province")
    public String province;
    @SerializedName("country")
    public String country;
    @SerializedName("headimgurl")
    public String headimgurl;
    @SerializedName("privilege")
    public List<String> privilege;
    @SerializedName("unionid")
    public String unionid;

}

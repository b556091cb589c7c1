package com.selvoza.android.sixsixneighborhoods.lib.entry;

import com.google.gson.annotations.SerializedName;

/**
 * 腾讯授权个人信息
 */
public class AuthTencentUserInfo {

    @SerializedName("ret")
    public int ret;
    @SerializedName("msg")
    public String msg;
    @SerializedName("is_lost")
    public int is_lost;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("gender")
    public String gender;
    @SerializedName("province")
    public String province;
    @SerializedName("city")
    public String city;
    @SerializedName("figureurl")
    public String figureurl;
    @SerializedName("figureurl_1")
    public String figureurl_1;
    @SerializedName("figureurl_2")
    public String figureurl_2;
    @SerializedName("figureurl_qq_1")
    public String figureurl_qq_1;
    @SerializedName("figureurl_qq_2")
    public String figureurl_qq_2;
    @SerializedName("vip")
    public int vip;
    @SerializedName("level")
    public int level;
    @SerializedName("yellow_vip_level")
    public int yellow_vip_level;
    @SerializedName("is_yellow_vip")
    public String is_yellow_vip;
    @SerializedName("is_yellow_year_vip")
    public int is_yellow_year_vip;

}

package com.selvoza.android.sixsixneighborhoods.net.entry;

// 宝宝树用户信息

public class NetBabyTreeUser {

    /**
     * 用户昵称
     */
    public String nickname = "";

    /**
     * 宝宝树用户id
     */
    public String enc_user_id = "";

}

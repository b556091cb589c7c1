package com.selvoza.android.sixsixneighborhoods.net.entry;

// 签到提交网络实体

public class NetCurrentBean {

    /**
     * 当前积分
     */
    public String currentValue="";

    /**
     * 签到所加积分
     */
    public int number;
}

package com.selvoza.android.sixsixneighborhoods.net.entry;

// 参与活动提交参数封装

public class NetActivityJoin {

    /**
     * 活动id
     */
    public String activityId = "";

    /**
     * 手机号码
     */
    public String phone = "";

    /**
     * 留言备注
     */
    public String note = "";

    /**
     * 收货地址
     */
    public String address = "";

    /**
     * 参与活动的个数
     */
    public int number;

}

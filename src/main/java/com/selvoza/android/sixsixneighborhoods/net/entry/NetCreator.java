package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布者信息实体
 */
public class NetCreator {
    public boolean authenticationStatus; // [可选] 认证状态
    public String objId = ""; // [可选] 用户ID
    public ArrayList<NetImage> images; //用户头像
    public String userType = ""; // [必选] 用户身份
    public String roomUnit = ""; // [可选] 楼号房号 authenticationStatus为false 无此字段
    public String nickName = ""; //用户昵称
    public List<Integer> userRole; // [可选] 用户类型
    /**
     * community has no default object and may be null, unlike NetComment.community.
     */
    public NetCommunity community; // [可选] 小区
    public String mobilePhone = "";
}

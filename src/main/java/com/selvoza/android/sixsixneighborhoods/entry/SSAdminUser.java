/*
 * Holds the logged-in user's session data: id, token, name, phone, login type, profile and
 * published community info. userInfo starts as an empty object, while pubCommunityInfo stays null
 * until assigned.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;

public class SSAdminUser {
    public String uid = ""; // 用户id
    public String token = ""; // 认证密钥
    public String userName = ""; // 用户的用户名(可为空)
    public String mobileNo = ""; // 用户手机号码
    /**
     * 登陆方式
     */
    public int loginType;

    /**
     * 用户信息
     */
    public NetUserInfo userInfo = new NetUserInfo();

    /**
     * 用户发布小区置顶信息
     */
    public NetAroundCommunityList pubCommunityInfo;
}

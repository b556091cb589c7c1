/*
 * Holds the user returned after creating a family: id, nickname, avatar images and inviteCount.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

/**
 * 创建家庭返回用户信息实体
 */
public class NetFounderUser {
    public int inviteCount;
    public String objId = "";
    public List<NetImage> images;
    public String nickName = "";
}

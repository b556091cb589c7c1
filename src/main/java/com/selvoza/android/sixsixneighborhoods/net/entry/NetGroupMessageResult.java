/*
 * Two integer counts returned after a group message push.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetGroupMessageResult {

    public int pushCount;// 推送成功用户数
    public int totalPushCount; // 当前在线用户数
}

package com.selvoza.android.sixsixneighborhoods.net.entry;

// 用户评论反馈

public class NetCommentResult {

    /**
     * 用户id
     */
    public String objId = "";

    /**
     * 当前积分
     */
    public String currentValue = "";

    /**
     * 变化积分
     */
    public String changeValue = "";

    /**
     * 评论信息
     */
    public NetComment reply = new NetComment();

    /**
     * 评论数量
     */
    public String replyCountStr = "";

    /**
     * 提示信息
     */
    public String toastMessage = "";

}

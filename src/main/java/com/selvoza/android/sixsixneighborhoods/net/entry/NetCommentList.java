package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

/**
 * 评论列表实体
 */
public class NetCommentList {
    public String replyCount = ""; //[可选] 回复内容的个数（包括“回复谁”）
    public long ts; //[必选] 分页过滤条件
    /**
     * replies has no default list and may be null.
     */
    public List<NetComment> replies; //[可选] 回复集合
    public String replyCountStr = ""; // [可选] 回复内容的个数(不包括“回复谁”)
}

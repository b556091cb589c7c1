package com.selvoza.android.sixsixneighborhoods.net.entry;

/**
 * 评论、回复和点赞实体
 */
public class NetCommentOperResult {
    public String replyId = ""; // [必选] 回复的ID
    public String topicId = ""; // [必选] 回复对应的发现帖子
    /**
     * replyCountStr is a String; convert it before doing arithmetic.
     */
    public String replyCountStr = ""; // [必选] 回复内容个数
}

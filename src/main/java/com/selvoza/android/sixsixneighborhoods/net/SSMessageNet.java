/*
 * Fills placeholders in the message-centre paths: token, page number, and message, object or
 * question ids. Each method chains String.replace on the given action and returns the result; a
 * missing placeholder is left alone. The instance is created lazily on the first getInstance call.
 */
package com.selvoza.android.sixsixneighborhoods.net;

import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;

/**
 * 返回所有消息领域的网络请求总类
 * <li/>获取用户通知消息类型列表
 * <li/>获取邻居通知列表
 * <li/>获取系统通知列表
 */
public class SSMessageNet extends SSBaseNet {

    public static final String TAG = SSMessageNet.class.getSimpleName();

    private static SSMessageNet INSTANCE = null;

    /**
     * 获取全局对象
     */
    public static SSMessageNet getInstance() {
        // The first call creates the instance and later calls reuse it.
        if (INSTANCE == null) {
            INSTANCE = new SSMessageNet();
        }
        return INSTANCE;
    }

    /**
     * 返回获取用户通知消息类型列表的网络路径Action
     */
    public String getActionCommon(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 获取通知的列表的检索的路径-Action
     */
    public String getActionNoticeList(String action, String pageNo, String token) {
        // pageNo is already a String here, so it is inserted as given, with no conversion.
        return action.replace("<pageNo>", pageNo).replace("<token>", token);
    }

    /**
     * 读取系统消息-Action
     */
    public String getActionReadSystemNotice(String action, String messageId, String token) {
        // Fills <messageId> before <token>.
        return action.replace("<messageId>", messageId).replace("<token>", token);
    }

    /**
     * 删除系统消息/邻居回复-Action
     */
    public String getActionDeleteNotice(String action, String objId, String token) {
        // One objId placeholder serves both system messages and neighbour replies.
        return action.replace("<objId>", objId).replace("<token>", token);
    }

    /**
     * 读取邻居通知-Action
     */
    public String getActionReadNeiborNotice(String action, String questionId, String token) {
        // The questionId fills <questionId>, followed by the token.
        return action.replace("<questionId>", questionId).replace("<token>", token);
    }

}

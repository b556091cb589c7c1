/*
 * Fills placeholders in the home-screen request paths: token, page number, topic, reply and
 * bulletin ids. Every method is a chain of String.replace calls on the given action, so a
 * placeholder missing from the path leaves it unchanged. A null replacement value throws
 * NullPointerException. The instance is created lazily.
 */
package com.selvoza.android.sixsixneighborhoods.net;

import com.torsano.lib.core.utils.ExLog;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;

/**
 * 处理首页所有的网络请求
 * <li/>获取公告列表
 * <li/>获取banner列表
 * <li/>获取邻居问答列表
 * 邻居精选列表
 */
public class SSHomeNet extends SSBaseNet {

    public static final String TAG = SSHomeNet.class.getSimpleName();

    private static SSHomeNet INSTANCE = null;

    /**
     * 获取全局对象
     */
    public static SSHomeNet getInstance() {
        // The first call creates the instance and later calls return the same one.
        if (INSTANCE == null) {
            INSTANCE = new SSHomeNet();
        }
        return INSTANCE;
    }

    /**
     * 删除邻居精选Action
     */
    public String getActionSpecialDoDelete(String action, String topicId, String replyId, String token) {
        // Replaces <topicId>, then <replyId>, then <token>.
        return action.replace("<topicId>", topicId).replace("<replyId>", replyId)
                .replace("<token>", token);
    }

    /**
     * 网络获取banner列表的路径
     */
    public String getActionBannerList(String action, String token) {
        // Logs the raw action at error level through ExLog before the token is substituted.
        ExLog.getInstance().e("action:" + action);
        return action.replace("<token>", token);
    }

    /**
     * 网络获取公告列表的路径
     */
    public String getActionNoticeList(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 网络获取邻居问答列表的路径
     */
    public String getActionQuestionList(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 网络获取邻居精选列表的路径
     */
    public String getActionSpecialList(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 接口描述：加载推荐小区名片
     */
    public String getActionCommunityCard(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 获取邻居精选所有列表
     */
    public String getActionSpecialAllList(String action, int pageNo, String token) {
        // pageNo is turned into decimal text, e.g. 3 gives "3". The token is filled first.
        return action.replace("<token>", token).replace("<pageNo>", pageNo + "");
    }

    /**
     * 获取邻居精选共多少条评论
     */
    public String getActionSpecialDetailComment(String action, String topicId, int pageNo,
            String token) {
        // Three substitutions: token, topicId, then pageNo as text.
        return action.replace("<token>", token).replace("<topicId>", topicId).replace("<pageNo>",
                pageNo + "");
    }

    /**
     * 获取公告列表
     */
    public String getActionNoticeAllList(String action, int pageNo, String token) {
        return action.replace("<token>", token).replace("<pageNo>", pageNo + "");
    }

    /**
     * 获取公告详情
     */
    public String getActionNoticeDetail(String action, String pbulletinId, String token) {
        // The pbulletinId argument fills the <bulletinId> placeholder.
        return action.replace("<token>", token).replace("<bulletinId>", pbulletinId);
    }

    /**
     * 我的问答回复评论
     */
    public String getActionUserTopList(String action, int pageNo, String token) {
        return action.replace("<token>", token).replace("<pageNo>", pageNo + "");
    }

}

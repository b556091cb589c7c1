/*
 * Holds a process-wide flag in one shared instance that tells callers whether the community card
 * should stop being shown.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

/**
 * <p>描述：SSCommunityCardDialog</p>
 * <p>用途：社区名片弹出框的状态<p>
 * 认证完成后进入首页时把 noShow 置为 true，社区名片不再弹出。
 */
public class SSCommunityCardDialog {

    public static final String TAG = SSCommunityCardDialog.class.getSimpleName();

    /**
     * 为 true 时不再弹出社区名片
     */
    public boolean noShow = false;

    /**
     * SSCommunityCardDialog单例模式
     *
     * @return
     */
    public static SSCommunityCardDialog getInstance() {
        return DialogHolder.mgr;
    }

    /**
     * 单例模式实现
     */
    private static class DialogHolder {
        /**
         * Created when the holder class is first used by getInstance.
         */
        private static final SSCommunityCardDialog mgr = new SSCommunityCardDialog();
    }
}

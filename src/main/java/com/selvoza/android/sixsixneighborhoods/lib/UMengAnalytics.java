/*
 * Sets up the analytics library through one lazily created shared instance; its init passes the
 * application's channel id and the global debug flag to the analytics configuration, so call it
 * once the application instance can report its channel.
 */
package com.selvoza.android.sixsixneighborhoods.lib;

import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.core.SSContants;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计初始化: 渠道号和调试模式
 */
public class UMengAnalytics {

    public static final String TAG = UMengAnalytics.class.getSimpleName();

    private static UMengAnalytics INSTANCE;

    public static UMengAnalytics getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UMengAnalytics();
        }
        return INSTANCE;
    }

    public void init() {
        AnalyticsConfig.setChannel(SSApplication.getInstance().getChannelId());
        MobclickAgent.setDebugMode(SSContants.Global.APP_IS_DEBUG);
    }
}

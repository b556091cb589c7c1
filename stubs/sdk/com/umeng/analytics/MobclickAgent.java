// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK, not served by any
// registry). Nothing is collected or sent; page starts and ends are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

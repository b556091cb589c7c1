/*
 * Reads the UMENG_CHANNEL value from the application's manifest meta-data on the first call and
 * keeps it in a static field for later calls.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号: 读取清单 meta-data UMENG_CHANNEL
 */
public class ChannelUtil {

    private static final String KEY_CHANNEL = "UMENG_CHANNEL";

    private static String mChannel;

    /**
     * 没有配置时返回空串
     */
    public static String getChannel(Context context) {
        if (mChannel != null) {
            return mChannel;
        }
        String channel = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(KEY_CHANNEL);
                if (value != null) {
                    // String.valueOf also covers numeric meta-data, so a value of 1001 comes back
                    // as "1001".
                    channel = String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The empty result is cached too, so a missing key or failed lookup is not retried.
        mChannel = channel;
        return mChannel;
    }
}

// Stand-in for com.umeng.analytics.AnalyticsConfig (Umeng analytics SDK, not served by any
// registry): keeps the channel name; nothing is sent.
package com.umeng.analytics;

public class AnalyticsConfig {

    private static String sChannel;

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getChannel() {
        return sChannel;
    }
}

// Stand-in for com.umeng.socialize.PlatformConfig (Umeng social share SDK, not served by any
// registry): keeps the app ids given for the share platforms; nothing is registered anywhere.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<String, String> sAppIds = new HashMap<String, String>();

    public static void setWeixin(String appId, String appSecret) {
        sAppIds.put("weixin", appId);
    }

    public static void setQQZone(String appId, String appKey) {
        sAppIds.put("qq", appId);
    }
}

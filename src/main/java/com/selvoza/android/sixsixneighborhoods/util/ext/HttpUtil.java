/*
 * Reports whether the active network is connected, returning false when the context, the
 * connectivity service or the active network info is missing.
 */
package com.selvoza.android.sixsixneighborhoods.util.ext;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class HttpUtil {

    /**
     * 当前是否有可用(已连接)的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // Looks up the service through the application context rather than the given one.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

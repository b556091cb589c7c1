/*
 * Answers whether the device has a connected network and whether that network is WIFI. Both checks
 * go through getActiveInfo, which returns null for a null context or a missing connectivity
 * service. Both then require isConnected before looking at the type.
 */
package com.torsano.lib.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class ExNet {

    public static final String TAG = ExNet.class.getSimpleName();

    public static ExNet getInstance() {
        return NetHolder.mgr;
    }

    private static class NetHolder {
        private static final ExNet mgr = new ExNet();
    }

    private NetworkInfo getActiveInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 网络是否已连接
     */
    public boolean isConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 是否通过WIFI连接
     */
    public boolean isConnectedByWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A WIFI network that is still connecting returns false, because isConnected is checked
        // before the type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

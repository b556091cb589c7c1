/*
 * Finds the process name for a pid by scanning ActivityManager's running-process list. It returns
 * null when the context, the service or the list is null, or when no entry matches.
 */
package com.torsano.lib.core.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用进程工具类
 */
public class ExApp {

    public static final String TAG = ExApp.class.getSimpleName();

    /**
     * 根据进程ID获取进程名(即应用包名或 包名:进程), 找不到时返回 null
     */
    public static String getAppName(Context context, int pid) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return null;
        }
        // Linear scan that returns the first entry whose pid matches.
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}

/*
 * Small yes/no checks used across the library: null-or-empty tests for strings, collections and
 * maps, an email pattern match and a network connection test. Every check treats null input as
 * empty or false rather than throwing.
 */
package com.torsano.lib.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 判断工具类
 */
public class ExIs {

    public static final String TAG = ExIs.class.getSimpleName();

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static ExIs getInstance() {
        return IsHolder.mgr;
    }

    private static class IsHolder {
        private static final ExIs mgr = new ExIs();
    }

    /**
     * 字符串是否为空(null 或长度为0)
     */
    public boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 集合是否为空(null 或没有元素)
     */
    public boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Map是否为空(null 或没有元素)
     */
    public boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 是否为邮箱地址
     */
    public boolean isEmail(String str) {
        return !isEmpty(str) && EMAIL.matcher(str).matches();
    }

    /**
     * 网络是否已连接
     */
    public boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network counts only once it reports connected, so one that is still connecting
        // gives false.
        return info != null && info.isConnected();
    }
}

/*
 * Stores and reads simple values in one private SharedPreferences file named ex_perference. Every
 * get or put reopens the file by name through sp() using the static context. getInstance must
 * therefore have been called with a non-null context before any read or write. Getters without a
 * default return "", 0, 0L or false for absent keys.
 */
package com.torsano.lib.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置(SharedPreferences)
 */
public class ExPerference {

    public static final String TAG = ExPerference.class.getSimpleName();
    /**
     * 配置文件名
     */
    private static final String PREFERENCE_NAME = "ex_perference";

    private static Context mContext;

    public static ExPerference getInstance(Context context) {
        // The newest application context is kept, so the singleton never holds an Activity.
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return PerferenceHolder.mgr;
    }

    private static class PerferenceHolder {
        private static final ExPerference mgr = new ExPerference();
    }

    /**
     * Each call asks the context for the named file again. The system keeps one SharedPreferences
     * object per name in a process, so all callers see the same data.
     */
    private SharedPreferences sp() {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit performs the disk write on the calling thread before returning, and every put
        // method below does the same.
        sp().edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        return sp().getLong(key, 0L);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        return sp().getInt(key, 0);
    }

    /**
     * 删除某个配置项
     *
     * @param key 配置项
     */
    public void clearByTag(String key) {
        // After removal, the getters above return their defaults for this key.
        sp().edit().remove(key).commit();
    }
}

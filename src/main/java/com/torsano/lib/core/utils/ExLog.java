/*
 * Thin wrapper over android.util.Log that gates every error and debug message on one shared flag,
 * mDebug. The flag starts true and is switched with setDebug. The overloads without a tag log
 * under "ExLog".
 */
package com.torsano.lib.core.utils;

import android.util.Log;

/**
 * 日志工具类(setDebug(false) 时不输出)
 */
public class ExLog {

    public static final String TAG = "ExLog";

    private boolean mDebug = true;

    public static ExLog getInstance() {
        return LogHolder.mgr;
    }

    private static class LogHolder {
        private static final ExLog mgr = new ExLog();
    }

    /**
     * 设置是否输出日志
     */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void e(String msg) {
        e(TAG, msg);
    }

    public void e(String tag, String msg) {
        if (mDebug) {
            // String.valueOf writes the text "null" for a null message instead of passing null on
            // to Log.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public void e(String msg, Throwable tr) {
        e(TAG, msg, tr);
    }

    public void e(String tag, String msg, Throwable tr) {
        if (mDebug) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public void d(String msg) {
        d(TAG, msg);
    }

    public void d(String tag, String msg) {
        if (mDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

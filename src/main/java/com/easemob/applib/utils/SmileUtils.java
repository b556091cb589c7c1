/*
 * Turns message text into one notification line; the context argument is not used.
 */
package com.easemob.applib.utils;

import android.content.Context;

/**
 * 表情文字处理
 */
public class SmileUtils {

    /**
     * 通知栏用的单行文字: 表情(Unicode)原样保留, 换行和连续空白合并为一个空格; null 为空串
     */
    public static String getNotificationText(Context context, String text) {
        if (text == null) {
            return "";
        }
        // For example, "a\n  b " becomes "a b".
        return text.replaceAll("\\s+", " ").trim();
    }
}

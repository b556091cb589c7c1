package com.torsano.lib.core.utils;

import android.app.Activity;
import android.view.View;

import com.torsano.lib.ext.crouton.Configuration;
import com.torsano.lib.ext.crouton.Crouton;
import com.torsano.lib.ext.crouton.Style;

public class ExCrouton
{
    public static final String TAG = ExCrouton.class.getSimpleName();
    private static Configuration mConfiguration;
    private static Configuration mLongConfiguration;

    private static class CroutonHolder
    {
        private static final ExCrouton mgr = new ExCrouton();
    }

    public static ExCrouton getInstance()
    {
        if (mConfiguration == null)
        {
            mConfiguration = new Configuration.Builder().build();
        }
        return CroutonHolder.mgr;
    }

    /**
     * Crouton工具类(最终调用此方法)
     *
     * @param activity      参数P1:Activity
     * @param message      参数P2:提示文字
     * @param configuration 参数P3:提示配置
     * @param style         参数P4:样式
     * @param listener      参数P5:单击事件监听器
     */
    public void show(Activity activity, String message, Configuration configuration, Style style, View.OnClickListener listener)
    {
        Crouton.cancelAllCroutons();
        Crouton.makeText(activity, message, style)
                .setConfiguration(configuration)
                .setOnClickListener(listener)
                .show();
    }

    /**
     * Crouton工具类(最终调用此方法)
     *
     * @param activity      参数P1:Activity
     * @param message       参数P2:提示文字
     * @param configuration 参数P3:提示配置
     * @param style         参数P4:样式
     */
    public void show(Activity activity, String message, Configuration configuration, Style style)
    {
        Crouton.cancelAllCroutons();
        Crouton.makeText(activity, message, style)
                .setConfiguration(configuration)
                .show();
    }

    /**
     * Crouton工具类
     *
     * @param activity 参数P1:Activity
     * @param message 参数P2:提示文字
     */
    public void show(Activity activity, String message)
    {
        show(activity, message, mConfiguration, Style.STYLE_ORANGE);
    }

    /**
     * Crouton工具类
     *
     * @param activity 参数P1:Activity
     * @param resId   参数P2:提示文字ID
     * @param listener 参数P3:单击事件监听器
     */
    public void show(Activity activity, int resId, View.OnClickListener listener)
    {
        show(activity, activity.getString(resId), mConfiguration, Style.STYLE_ORANGE, listener);
    }

    /**
     * Crouton工具类
     *
     * @param activity 参数P1:Activity
     * @param message 参数P2:提示文字
     * @param listener 参数P3:单击事件监听器
     */
    public void show(Activity activity, String message, View.OnClickListener listener)
    {
        show(activity, message, mConfiguration, Style.STYLE_ORANGE, listener);
    }

    /**
     * Crouton工具类
     *
     * @param activity 参数P1:Activity
     * @param resId   参数P2:提示文字ID
     */
    public void show(Activity activity, int resId)
    {
        show(activity, activity.getString(resId), mConfiguration, Style.STYLE_ORANGE);
    }

    /**
     * Crouton工具类
     *
     * @param activity 参数P1:Activity
     * @param resId   参数P2:提示文字ID
     * @param time    参数P3:提示时间
     */
    public void show(Activity activity, int resId, int time)
    {
        show(activity, activity.getString(resId), new Configuration.Builder().setDuration(time).build(), Style.STYLE_ORANGE);
    }

    /**
     * 显示更长的时间
     *
     * @param activity 参数P1:Activity
     * @param message 参数P2:提示文字
     */
    public void showLong(Activity activity, String message)
    {
        if (mLongConfiguration == null)
        {
            mLongConfiguration = new Configuration.Builder().setDuration(3000).build();
        }
        show(activity, message, mLongConfiguration, Style.STYLE_ORANGE);
    }

    /**
     * 显示更长的时间
     *
     * @param activity 参数P1:Activity
     * @param resId   参数P2:提示文字ID
     */
    public void showLong(Activity activity, int resId)
    {
        if (mLongConfiguration == null)
        {
            mLongConfiguration = new Configuration.Builder().setDuration(3000).build();
        }
        show(activity, activity.getString(resId), mLongConfiguration, Style.STYLE_ORANGE);
    }

    /**
     * Crouton工具类
     *
     * @param activity 参数P1:Activity
     * @param message 参数P2:提示文字
     * @param style   参数P3:样式
     */
    public void show(Activity activity, String message, Style style)
    {
        show(activity, message, mConfiguration, style);
    }

    /**
     * Crouton工具类
     *
     * @param activity 参数P1:Activity
     * @param resId   参数P2:提示文字ID
     * @param style   参数P3:样式
     */
    public void show(Activity activity, int resId, Style style)
    {
        show(activity, activity.getString(resId), mConfiguration, style);
    }

    /**
     * Crouton工具类
     *
     * @param activity 参数P1:Activity
     * @param resId   参数P2:提示文字ID
     * @param time    参数P3:提示时间
     * @param style   参数P4:样式
     */
    public void show(Activity activity, int resId, int time, Style style)
    {
        show(activity, activity.getString(resId), new Configuration.Builder().setDuration(time).build(), style);
    }

    /**
     * 显示更长的时间
     *
     * @param activity 参数P1:Activity
     * @param message 参数P2:提示文字
     * @param style   参数P3:样式
     */
    public void showLong(Activity activity, String message, Style style)
    {
        if (mLongConfiguration == null)
        {
            mLongConfiguration = new Configuration.Builder().setDuration(3000).build();
        }
        show(activity, message, mLongConfiguration, style);
    }

    /**
     * 显示更长的时间
     *
     * @param activity 参数P1:Activity
     * @param resId   参数P2:提示文字ID
     * @param style   参数P3:样式
     */
    public void showLong(Activity activity, int resId, Style style)
    {
        if (mLongConfiguration == null)
        {
            mLongConfiguration = new Configuration.Builder().setDuration(3000).build();
        }
        show(activity, activity.getString(resId), mLongConfiguration, style);
    }
}

/*
 * Keeps one shared ExActivity per process, created lazily by the holder class, that starts screens
 * and tracks open activities. Each getInstance call with a non-null activity makes that activity
 * the launcher for the start methods; ExBaseAcvitiy passes itself in onCreate and then registers
 * itself with add. Both the launcher and the tracked list hold only weak references. A launcher
 * that was collected turns every start call into a no-op. finishAll finishes whatever tracked
 * activities are still alive.
 */
package com.torsano.lib.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity 管理(启动界面、记录已打开的 Activity)
 */
public class ExActivity {

    public static final String TAG = ExActivity.class.getSimpleName();

    /**
     * 当前用于启动界面的 Activity(弱引用, 不阻止回收)
     */
    private WeakReference<Activity> mActivity;
    /**
     * 已打开的 Activity(弱引用)
     */
    private final List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

    /**
     * @param activity 发起启动的 Activity
     */
    public static ExActivity getInstance(Activity activity) {
        // The last non-null caller replaces the launcher. A null argument keeps the previous
        // reference, which may already have been cleared.
        ExActivity mgr = ActivityHolder.mgr;
        if (activity != null) {
            mgr.mActivity = new WeakReference<Activity>(activity);
        }
        return mgr;
    }

    /**
     * The nested class is initialized on the first getInstance call, so the single instance is
     * built then and not when ExActivity loads.
     */
    private static class ActivityHolder {
        private static final ExActivity mgr = new ExActivity();
    }

    private Activity current() {
        // Returns null when no launcher was set or it was garbage collected; the start methods
        // then return without launching.
        return mActivity == null ? null : mActivity.get();
    }

    /**
     * Builds an explicit intent for cls. A null action or bundle is simply not set.
     */
    private Intent newIntent(Activity activity, Class<?> cls, String action, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (action != null) {
            intent.setAction(action);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * 启动界面
     */
    public void start(Class<?> cls) {
        start(cls, null, null);
    }

    /**
     * 启动界面(带参数)
     */
    public void start(Class<?> cls, Bundle bundle) {
        start(cls, null, bundle);
    }

    /**
     * 启动界面(带 Action 和参数)
     */
    public void start(Class<?> cls, String action, Bundle bundle) {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        activity.startActivity(newIntent(activity, cls, action, bundle));
    }

    /**
     * 启动界面(自定义 Intent)
     */
    public void start(Intent intent) {
        Activity activity = current();
        if (activity == null || intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * 启动界面并等待返回结果
     */
    public void startForResult(Class<?> cls, Bundle bundle, int requestCode) {
        startForResult(cls, null, bundle, requestCode);
    }

    /**
     * 启动界面(带 Action)并等待返回结果
     */
    public void startForResult(Class<?> cls, String action, Bundle bundle, int requestCode) {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(newIntent(activity, cls, action, bundle), requestCode);
    }

    /**
     * 启动界面, 清除任务栈中它上面的界面(已存在时复用该实例)
     */
    public void startClearTop(Class<?> cls, Bundle bundle) {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        Intent intent = newIntent(activity, cls, null, bundle);
        // CLEAR_TOP finishes the activities above an existing instance of cls. Together with
        // SINGLE_TOP, that instance receives the intent in onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * 启动一个新的界面实例(同一界面已在栈顶时也新建, 不加 SINGLE_TOP/CLEAR_TOP)
     */
    public void startNew(Class<?> cls, Bundle bundle) {
        // Adds no launch flags, so this takes the same path as start(cls, bundle).
        start(cls, null, bundle);
    }

    /**
     * 记录打开的 Activity
     */
    public void add(Activity activity) {
        if (activity == null) {
            return;
        }
        Iterator<WeakReference<Activity>> it = mActivities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // Drops collected or finishing entries and any earlier entry for the same activity.
            // Re-adding an activity therefore moves it to the end and leaves no duplicate.
            if (a == null || a.isFinishing() || a == activity) {
                it.remove();
            }
        }
        mActivities.add(new WeakReference<Activity>(activity));
    }

    /**
     * 关闭所有记录的 Activity
     */
    public void finishAll() {
        // Iterates over a copy of the list and skips entries that are already collected or
        // finishing.
        for (WeakReference<Activity> ref : new ArrayList<WeakReference<Activity>>(mActivities)) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        // The list is emptied even for skipped entries, so later adds start fresh.
        mActivities.clear();
    }
}

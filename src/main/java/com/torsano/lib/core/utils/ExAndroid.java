package com.torsano.lib.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

/**
 * Android 常用操作(资源、广播、ViewHolder)
 */
public class ExAndroid {

    public static final String TAG = ExAndroid.class.getSimpleName();

    /**
     * 应用上下文(不持有 Activity)
     */
    private static Context mContext;

    /**
     * @param context 上下文(可为 null, 仅用 getViewHolder 时)
     */
    public static ExAndroid getInstance(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return AndroidHolder.mgr;
    }

    private static class AndroidHolder {
        private static final ExAndroid mgr = new ExAndroid();
    }

    /**
     * 在 view 中查找子控件, 并缓存在 view 的 tag(SparseArray)中, 适用于 Adapter 的 convertView.
     * view 的 tag 已被他用时不缓存, 直接查找.
     *
     * @param view 父控件
     * @param id   子控件ID
     * @return 子控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getViewHolder(View view, int id) {
        Object tag = view.getTag();
        SparseArray<View> viewHolder = null;
        if (tag instanceof SparseArray) {
            viewHolder = (SparseArray<View>) tag;
        } else if (tag == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        if (viewHolder == null) {
            return (T) view.findViewById(id);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            if (childView != null) {
                viewHolder.put(id, childView);
            }
        }
        return (T) childView;
    }

    /**
     * @return 应用资源
     */
    public Resources resources() {
        return mContext.getResources();
    }

    /**
     * @param resId 字符串资源ID
     * @return 字符串
     */
    public String string(int resId) {
        return mContext.getString(resId);
    }

    /**
     * 发送应用内广播(只发给本应用)
     *
     * @param action 广播 Action
     * @param bundle 参数(可为 null)
     */
    public void sendBroadcast(String action, Bundle bundle) {
        if (mContext == null || action == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        mContext.sendBroadcast(intent);
    }
}

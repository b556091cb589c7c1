/*
 * Shows one-time guide overlays and tracks whether the app was upgraded, keeping the flags in
 * ExPerference. Each guide is keyed by a preference name that is set to true before the overlay is
 * added, so a guide is not shown again even if it is never tapped. A tap on an overlay removes it
 * from its parent. checkVersion compares the stored version code with the current one and sets
 * isUpdate, which isUpdate() reflects only after checkVersion has run.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExPerference;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;

public class SSGuideUtil {

    private static SSGuideUtil INSTANCE;

    /** 新用户引导 **/
    public static final int SHOW_GUIDE_NEW_USER = 0;
    /** 老用户引导 **/
    public static final int SHOW_GUIDE_UPDATE = 1;
    /** 显示失败，引导已显示过 **/
    public static final int SHOW_GUIDE_UNKNOWN = -1;

    /** true - 版本更新 **/
    private boolean isUpdate;

    public static SSGuideUtil getInstance() {
        if (INSTANCE == null)
            INSTANCE = new SSGuideUtil();
        return INSTANCE;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * Returns SHOW_GUIDE_NEW_USER only when the key was unset and layoutID is positive. With
     * layoutID ≤ 0, the key is still marked as shown and SHOW_GUIDE_UNKNOWN is returned, so a
     * later call won't show it either.
     */
    public int showGuide(Activity activity, String judgeKey,int layoutID) {
        // 没有显示过引导页
        if (!hasTag(activity, judgeKey)) {
            // 显示引导页
            ExPerference.getInstance(activity).putBoolean(judgeKey, true);
            if (layoutID > 0) {
                showGuideWindow(activity, layoutID);
                return SHOW_GUIDE_NEW_USER;
            }

        }
        return SHOW_GUIDE_UNKNOWN;
    }


    /**
     * Once guide_for_update is stored true, isUpdate is true on every later call. Otherwise, no
     * positive stored code means a first install and isUpdate false. A higher current code, such
     * as stored 5 and current 6, sets isUpdate and the sticky flag; a lower code returns without
     * saving. In both the first-install and upgrade cases the current code is then saved. An
     * unchanged code leaves isUpdate at its prior value, false by default.
     */
    public void checkVersion(Context context) {
        // 已标记为更新时直接沿用
        if (ExPerference.getInstance(context).getBoolean("guide_for_update",
                false))
            isUpdate = true;
        else {
            int lastCode = ExPerference.getInstance(context).getInt(
                    "version_code");
            int currCode = SSApplication.getInstance().getVersionCode();
            if (currCode != lastCode) {
                if (lastCode <= 0) {
                    // 无保存的版本信息，即为第一次安装
                    isUpdate = false;
                } else {
                    if (currCode > lastCode) {
                        isUpdate = true;
                        ExPerference.getInstance(context).putBoolean(
                                "guide_for_update", true);
                    } else {
                        return;
                    }
                }
                ExPerference.getInstance(context).putInt("version_code",
                        currCode);
            }
        }

    }

    private boolean hasTag(Context context, String key) {
        return ExPerference.getInstance(context).getBoolean(key);
    }

    /**
     * 活动参与者列表的引导(创建者): 左滑标记发货/团款到账, 只显示一次
     */
    public void showGuidePartiList(Activity activity, View rootView) {
        showGuideText(activity, rootView, "guide_tag_parti_list",
                "向左滑动参与者，可标记\u201c发货\u201d或\u201c团款到账\u201d");
    }

    /**
     * 活动详情滑到下方时的引导: 点顶部提示条回到顶部, 只显示一次
     */
    public void showGuideQuestionDetailSlide(Activity activity, View rootView) {
        showGuideText(activity, rootView, "guide_tag_question_detail_slide",
                "点击顶部的提示条，可回到活动详情");
    }

    /**
     * 活动详情的引导(发起人): 右上角可编辑或重新发起, 只显示一次
     */
    public void showGuideQuestionDetail(Activity activity, View rootView) {
        showGuideText(activity, rootView, "guide_tag_question_detail",
                "点击右上角，可编辑或重新发起你的活动");
    }

    /**
     * 半透明遮罩加一行白字, 盖在rootView(是ViewGroup时)或整个界面上, 点击移除。
     * judgeKey 先记为已显示, 之后不再显示。
     */
    private void showGuideText(Activity activity, View rootView, String judgeKey, String text) {
        // A null activity or an already-shown key ends here with no overlay.
        if (activity == null || hasTag(activity, judgeKey)) {
            return;
        }
        ExPerference.getInstance(activity).putBoolean(judgeKey, true);

        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xB3000000);
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                activity.getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        overlay.addView(tv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Clickable so that taps land on the overlay instead of the views beneath it; the listener
        // removes the overlay from whichever parent it was added to.
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Only a FrameLayout or RelativeLayout root receives the overlay as a child; any other
        // rootView, including null, makes it cover the whole content area through addContentView.
        if (rootView instanceof FrameLayout || rootView instanceof android.widget.RelativeLayout) {
            ((ViewGroup) rootView).addView(overlay, lp);
        } else {
            activity.addContentView(overlay, lp);
        }
    }

    /**
     * Inflates layoutId with no parent and lays it over the activity's content at full size; a tap
     * anywhere on its root removes it.
     */
    private void showGuideWindow(Activity activity, int layoutId) {
        View rootView = View.inflate(activity, layoutId, null);
        ViewGroup.LayoutParams RVLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(rootView, RVLp);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup rootView = (ViewGroup) v.getParent();
                if (rootView != null) {
                    rootView.removeView(v);
                }
            }
        });
    }

}

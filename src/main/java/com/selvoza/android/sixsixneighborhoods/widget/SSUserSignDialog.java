/*
 * Keeps one shared instance that shows a sign-in result popup. The popup contains a message, one
 * cell per entry in signList.dateList showing its score and date, coloured by whether that day is
 * signed, and the current score. Each showSignUser call first dismisses any earlier popup,
 * inflates a fresh layout and stores the new PopupWindow in mPopupWindow, so dismiss() can close
 * it later. Tapping the outer area or the close text closes the popup. The go-to-points text
 * closes it and opens ScoreMarketInitActivity.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSign;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSignList;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ScoreMarketInitActivity;

/**
 * <p>描述：SSUserSignDialog</p>
 * <p>用途：签到结果弹出框（签到提示、最近几天的签到积分、当前积分）<p>
 */
public class SSUserSignDialog {

    public static final String TAG = SSUserSignDialog.class.getSimpleName();

    /**
     * This holds the last popup shown. Closing the popup through its own buttons does not clear
     * it; only dismiss() sets it to null.
     */
    private PopupWindow mPopupWindow;

    /**
     * SSUserSignDialog单例模式
     *
     * @return
     */
    public static SSUserSignDialog getInstance() {
        return DialogHolder.mgr;
    }

    /**
     * 取消弹出框
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    /**
     * 显示签到结果
     *
     * @param activity
     * @param root     弹出框所在的页面根布局
     * @param signList 签到信息
     * @param score    当前积分
     */
    public void showSignUser(final Activity activity, View root, NetSignList signList, String score) {
        // Clearing any earlier popup first keeps at most one popup on screen.
        dismiss();
        View view = LayoutInflater.from(activity).inflate(R.layout.widget_user_sign_dialog, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.wusg_tv_msg);
        LinearLayout llDays = (LinearLayout) view.findViewById(R.id.wusg_ll_days);
        TextView tvScore = (TextView) view.findViewById(R.id.wusg_tv_score);

        // An empty message from the server falls back to the sign-success string resource.
        tvMsg.setText(ExIs.getInstance().isEmpty(signList.signInMsg)
                ? activity.getString(R.string.layout_sign_success) : signList.signInMsg);

        // 每天一格：积分 + 日期，已签到的橙色，未签到的灰色
        if (!ExIs.getInstance().isEmpty(signList.dateList)) {
            // When dateList is empty, the days row is left exactly as the layout defines it.
            for (NetSign sign : signList.dateList) {
                TextView tvDay = new TextView(activity);
                tvDay.setGravity(Gravity.CENTER);
                // setPadding and setMargins take raw pixels, so this 12 and the 2 below are not
                // scaled by screen density.
                tvDay.setPadding(0, 12, 0, 12);
                tvDay.setText(sign.score + activity.getString(R.string.fmh_sign_score) + "\n" + sign.date);
                tvDay.setTextColor(activity.getResources().getColor(
                        sign.isSignIn ? R.color.ss_ffffff : R.color.ss_9b9b9b));
                tvDay.setBackgroundResource(sign.isSignIn ? R.color.ss_f5a623 : R.color.ss_f7f7f7);
                // Width 0 with weight 1 gives every day cell an equal share of the row; with seven
                // entries, each gets about a seventh of the width, minus its 2px side margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(2, 0, 2, 0);
                llDays.addView(tvDay, params);
            }
        }

        // The score is inserted into an HTML-formatted string resource; an empty score is shown as
        // "0".
        tvScore.setText(Html.fromHtml(activity.getString(R.string.hint_view_sign_integral,
                ExIs.getInstance().isEmpty(score) ? "0" : score)));

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow = popupWindow;
        // Making the popup focusable lets it receive key events such as back.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.user_sign_anim);
        // 设置背景后点击外部才能关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };
        view.findViewById(R.id.wusg_rl_out).setOnClickListener(close);
        // Setting even a null listener makes the inner panel clickable. Taps on it are then
        // consumed there instead of reaching wusg_rl_out and closing the popup.
        view.findViewById(R.id.wusg_ll_in).setOnClickListener(null);
        view.findViewById(R.id.wusg_tv_close).setOnClickListener(close);
        view.findViewById(R.id.wusg_tv_go_integral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the activity starts, so it is not left over the page
                // when the user returns.
                popupWindow.dismiss();
                ScoreMarketInitActivity.start(activity);
            }
        });

        // root only supplies the window to attach to; the full-size popup is placed centred.
        popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    /**
     * 单例模式实现
     */
    private static class DialogHolder {
        private static final SSUserSignDialog mgr = new SSUserSignDialog();
    }
}

/*
 * Keeps one shared instance that shows a full-screen share dialog with a title, four share buttons
 * and a cancel button. show() closes any dialog still showing, builds a new one, shows it and then
 * stores that dialog's views in the fields. setListener() works on those fields, so it must be
 * called after show() to reach the current dialog's buttons. mDialog is cleared by dismiss() or by
 * the dismiss listener, so getContentView() returns null once nothing is showing.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;

/**
 * <p>描述：SSDetailShareDialog</p>
 * <p>用途：社区邻里详情页分享弹出框<p>
 */
public class SSDetailShareDialog {

    public static final String TAG = SSDetailShareDialog.class.getSimpleName();

    private TextView mTvTitle;
    private TextView mTvWeChatFriend;
    private TextView mTvWeCharCrile;
    private TextView mTvQQ;
    private TextView mTvQZone;
    private TextView mTvCannel;

    /**
     * Points to the dialog from the last show() call. It becomes null after dismiss() or once that
     * dialog closes.
     */
    private Dialog mDialog = null;

    /**
     * SSDetailShareDialog单例模式
     *
     * @return
     */
    public static SSDetailShareDialog getInstance() {
        // The instance is created when DialogHolder is first loaded, on the first call to
        // getInstance(). Class loading makes sure only one instance is ever built.
        return DialogHolder.mgr;
    }

    /**
     * 获取弹出框
     *
     * @return
     */
    public Dialog getContentView() {
        return mDialog;
    }

    /**
     * 取消弹出框
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // Cleared even when nothing was showing, so getContentView() returns null afterwards.
        mDialog = null;
    }

    /**
     * 取消弹出框
     *
     * @param dialog
     */
    public void dismiss(Dialog dialog) {
        // Closes only the given dialog and leaves mDialog alone. The listener set in show() clears
        // mDialog if it still points to that dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 展现弹出框
     *
     * @param activity
     */
    public void show(Activity activity) {
        // A null title keeps the title text from the layout.
        show(activity, null);
    }

    /**
     * 展现弹出框
     *
     * @param activity
     * @param title
     */
    public void show(Activity activity, String title) {

        // A dialog from an earlier call is closed before the new one replaces it in mDialog.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        final Dialog dialog = new Dialog(activity, R.style.ss_operation_dialog);
        this.mDialog = dialog;
        this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check stops a late dismiss callback from the old dialog from
                // clearing the reference to the new one.
                if (mDialog == dialog) {
                    mDialog = null;
                }
            }
        });

        //设置点击周边取消
        dialog.setCanceledOnTouchOutside(true);

        //设置布局
        Window win = dialog.getWindow();

        //居中显示
        win.setGravity(Gravity.CENTER);

        //打开时显示软键盘
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //设置铺满全屏
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        // MATCH_PARENT in both directions makes the window cover the whole screen. Taps on the
        // wdmp_rl_content view (see below) then close it.
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;
        win.setAttributes(localLayoutParams);

        dialog.setContentView(R.layout.widget_detail_share_dialog);

        dialog.show();

        // The views are looked up only after setContentView and show(), so findViewById finds
        // them. The fields keep pointing into this dialog until the next show().
        mTvTitle = (TextView) dialog.findViewById(R.id.wdmp_tv_title);
        mTvWeChatFriend = (TextView) dialog.findViewById(R.id.wdmp_tv_wechat_friend);
        mTvWeCharCrile = (TextView) dialog.findViewById(R.id.wdmp_tv_wechat_circles);
        mTvQQ = (TextView) dialog.findViewById(R.id.wdmp_tv_qq);
        mTvQZone = (TextView) dialog.findViewById(R.id.wdmp_tv_qq_zone);
        mTvCannel = (TextView) dialog.findViewById(R.id.wdmp_tv_cannel);

        // The title is set only when ExIs reports it as not empty. Otherwise the layout's own text
        // stays.
        if (!ExIs.getInstance().isEmpty(title)) {
            mTvTitle.setText(title);
        }

        // Both click handlers close the local dialog rather than mDialog, so they still target
        // this dialog after a later show() replaces the field.
        mTvCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(dialog);
            }
        });

        dialog.findViewById(R.id.wdmp_rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(dialog);
            }
        });


    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setListener(View.OnClickListener listener) {
        // Uses the views stored by the last show(). Before the first show() these fields are null.
        mTvWeChatFriend.setOnClickListener(listener);
        mTvWeCharCrile.setOnClickListener(listener);
        mTvQQ.setOnClickListener(listener);
        mTvQZone.setOnClickListener(listener);
    }

    /**
     * 设置监听以及tag
     *
     * @param listener
     * @param object
     */
    public void setListener(View.OnClickListener listener, Object object) {
        // The same tag goes on all four buttons, so the listener can read object back through
        // v.getTag() whichever one was tapped.
        mTvWeChatFriend.setTag(object);
        mTvWeChatFriend.setOnClickListener(listener);
        mTvWeCharCrile.setTag(object);
        mTvWeCharCrile.setOnClickListener(listener);
        mTvQQ.setTag(object);
        mTvQQ.setOnClickListener(listener);
        mTvQZone.setTag(object);
        mTvQZone.setOnClickListener(listener);
    }

    /**
     * 单例模式实现
     *
     */
    private static class DialogHolder {
        private static final SSDetailShareDialog mgr = new SSDetailShareDialog();
    }
}

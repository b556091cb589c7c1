/*
 * Shows a full-width notice dialog through one shared instance, replacing any dialog it is still
 * showing. The dismiss listener clears the stored reference and then calls the caller's listener,
 * so closing by button, back key or outside touch all reach the caller. dismiss() closes the
 * current dialog from outside.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;

/**
 * <p>描述：SSCommSubmitDialog</p>
 * <p>用途：小区资料提交成功弹出框<p>
 * 关闭时（点击“知道了”、返回键或点击外部）回调调用者的 OnDismissListener。
 */
public class SSCommSubmitDialog {

    public static final String TAG = SSCommSubmitDialog.class.getSimpleName();

    /**
     * The dialog currently shown, or null. It is cleared by dismiss() and by the dismiss listener.
     */
    private Dialog mDialog = null;

    /**
     * SSCommSubmitDialog单例模式
     *
     * @return
     */
    public static SSCommSubmitDialog getInstance() {
        // The holder class is initialised on first access, which creates the one instance.
        return DialogHolder.mgr;
    }

    /**
     * 取消弹出框
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // The reference is cleared even if the dialog was not showing.
        mDialog = null;
    }

    /**
     * 展现弹出框，显示默认文字
     *
     * @param activity
     * @param listener 关闭回调，可为空
     */
    public void show(Activity activity, DialogInterface.OnDismissListener listener) {
        // A null content keeps the text the layout defines.
        show(activity, null, listener);
    }

    /**
     * 展现弹出框
     *
     * @param activity
     * @param content  提示文字，为空时显示默认文字
     * @param listener 关闭回调，可为空
     */
    public void show(Activity activity, String content,
                     final DialogInterface.OnDismissListener listener) {
        if (mDialog != null && mDialog.isShowing()) {
            // The replaced dialog's own dismiss listener still runs, so its caller's listener is
            // notified as well.
            mDialog.dismiss();
        }

        final Dialog dialog = new Dialog(activity, R.style.ss_operation_dialog);
        this.mDialog = dialog;
        this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check stops a late dismiss callback from an older dialog from
                // clearing the reference to a newer one.
                if (mDialog == dialog) {
                    mDialog = null;
                }
                if (listener != null) {
                    listener.onDismiss(d);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);

        Window win = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width with wrapped height; the position comes from the dialog style.
        win.setAttributes(localLayoutParams);

        dialog.setContentView(R.layout.widget_comm_submit_dialog);
        dialog.show();

        TextView tvContent = (TextView) dialog.findViewById(R.id.wcsd_tv_content);
        // The layout text is replaced only when ExIs reports that content is not empty.
        if (!ExIs.getInstance().isEmpty(content)) {
            tvContent.setText(content);
        }
        dialog.findViewById(R.id.wcsd_tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here triggers the dismiss listener, which notifies the caller.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 单例模式实现
     */
    private static class DialogHolder {
        private static final SSCommSubmitDialog mgr = new SSCommSubmitDialog();
    }
}

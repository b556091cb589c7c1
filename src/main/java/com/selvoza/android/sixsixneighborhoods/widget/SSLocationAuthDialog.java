/*
 * Keeps one shared instance that shows a location status dialog, which does not close on outside
 * taps. show() reuses the dialog in mDialog if there is one, sets the layout only when it is not
 * showing, and resets the status text to the positioning message each time. setStatusFail()
 * switches that text to the failure message on the current dialog. dismiss() closes the dialog and
 * clears mDialog, so the next show() builds a new one.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;

/**
 * <p>描述：SSLocationAuthDialog</p>
 * <p>用途：定位状态弹出框<p>
 */
public class SSLocationAuthDialog {
    public static final String TAG = SSLocationAuthDialog.class.getSimpleName();
    /**
     * Null until show() creates a dialog, and null again after dismiss() or once that dialog
     * closes.
     */
    private Dialog mDialog;

    /**
     * SSLocationAuthDialog单例模式
     *
     * @return
     */
    public static SSLocationAuthDialog getInstance() {
        return DialogHolder.mgr;
    }

    /**
     * 创建对话框
     *
     * @return
     */
    private Dialog create(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.ss_locate_auth_dialog);

        //设置点击周边不取消
        dialog.setCanceledOnTouchOutside(false);

        //设置布局
        Window win = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full screen width, with the height wrapping the content.
        localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;

        win.setAttributes(localLayoutParams);

        return dialog;
    }

    /**
     * 展现弹出框
     *
     * @param activity
     */
    public void show(final Activity activity) {

        // A new dialog is built only when none is held. Repeated show() calls reuse the same one.
        if (mDialog == null) {
            mDialog = create(activity);
            // The listener is set once per created dialog and clears the reference when that
            // dialog closes, unless a newer dialog has taken its place.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mDialog == dialog) mDialog = null;
                }
            });
        }
        // When the dialog is already showing, its existing views are kept and only the text below
        // is reset.
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_location_auth_dialog);
            mDialog.show();
        }

        LinearLayout linearLayout= (LinearLayout) mDialog.findViewById(R.id.ll_locate_auth_container);
        // Every show() call installs a new LayoutTransition, which animates layout changes among
        // the container's children.
        LayoutTransition layoutTransition = new LayoutTransition();
        linearLayout.setLayoutTransition(layoutTransition);

        TextView tvAuthLocate = (TextView) mDialog.findViewById(R.id.tv_locate_status);
        // The positioning text is set on every show(), which also replaces a failure message left
        // by setStatusFail().
        tvAuthLocate.setText(R.string.auth_positioning);

    }

    public void setStatusFail() {
        // Does nothing when no dialog is held, for example before show() or after dismiss().
        if (mDialog != null) {
            TextView tvAuthLocate = (TextView) mDialog.findViewById(R.id.tv_locate_status);
            tvAuthLocate.setText(R.string.locate_auth_failure);
        }
    }



    /**
     * 取消弹出框
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // Cleared in every case, so the next show() creates a new dialog.
        mDialog = null;
    }

    /**
     * 单例模式实现
     *
     */
    private static class DialogHolder {
        /**
         * Created on the first call to getInstance(). Class loading ensures a single instance.
         */
        private static final SSLocationAuthDialog mgr = new SSLocationAuthDialog();
    }
}

/*
 * Shows a two-button alert with a text message through a shared instance. Each show builds a new
 * full-width Dialog and inflates the layout. Both buttons close that dialog and report to the
 * optional callback: the right one with 0, the left one with DIALOG_CANNEL. A dismiss listener
 * clears the shared reference only if it still points to that dialog, and forwards every dismissal
 * to the callback.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSAlertCallback;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;

/**
 * SSAlertDialog
 */
public class SSAlertDialog {

    public static final String TAG = SSAlertDialog.class.getSimpleName();

    /**
     * The holder class is initialized only on the first getInstance call, so the singleton is
     * created lazily and thread-safely.
     */
    private static class DialogHolder {
        private static final SSAlertDialog mgr = new SSAlertDialog();
    }

    public static SSAlertDialog getInstance() {
        return DialogHolder.mgr;
    }

    private Dialog mDialog;

    /**
     * Does nothing unless a dialog is showing; the dismiss listener also clears the reference.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * The window attributes make the dialog match the parent's width and wrap its content's
     * height, at offset 0,0.
     */
    private Dialog create(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.ss_operation_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        win.setAttributes(params);
        return dialog;
    }

    public void show(Activity activity, String content, final SSAlertCallback callback) {
        // show replaces the reference with a new dialog each time. The local copy lets the button
        // listener close exactly this dialog, even after mDialog points to a newer one.
        mDialog = create(activity);
        final Dialog alertDialog = mDialog;
        // Clears the reference if it still points to this dialog and forwards the dismissal,
        // however the dialog was closed.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialog == dialog) {
                    mDialog = null;
                }
                if (callback != null) {
                    callback.onDismiss(dialog);
                }
            }
        });
        // A dialog fresh from create() is not showing yet, so this block runs on every call.
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_generate_select_dialog);
            mDialog.show();
        }
        TextView tvContent = (TextView) mDialog.findViewById(R.id.wod_tv_content);
        TextView tvOk = (TextView) mDialog.findViewById(R.id.wod_tv_right);
        TextView tvCancel = (TextView) mDialog.findViewById(R.id.wod_tv_left);
        tvOk.setText(R.string.look_over);
        tvCancel.setText(R.string.close);
        tvContent.setText(content);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog also triggers the dismiss listener, so the callback receives
                // onDismiss in addition to onClick.
                alertDialog.dismiss();
                if (callback != null) {
                    // Buttons are told apart by view id. A view with neither id closes the dialog
                    // without calling onClick.
                    if (v.getId() == R.id.wod_tv_right) {
                        callback.onClick(0, null);
                    } else if (v.getId() == R.id.wod_tv_left) {
                        callback.onClick(SSDialogCallback.DIALOG_CANNEL, null);
                    }
                }
            }
        };
        tvOk.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);
    }
}

/*
 * Shows one bottom-style share sheet at a time from a process-wide single instance, and wires its
 * two share buttons and its cancel button. Each show call reuses the dialog it holds if that
 * dialog belongs to the same activity; otherwise it builds a new one through create. It rebinds
 * all three click handlers on every call. The shared mDialog field is cleared on dismissal, so the
 * next show starts fresh.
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
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;

public class SSSendShareDialog {

    public static final String TAG = SSSendShareDialog.class.getSimpleName();

    /**
     * Holder idiom: the single instance is built when getInstance first touches this class.
     */
    private static class DialogHolder {
        private static final SSSendShareDialog mgr = new SSSendShareDialog();
    }

    /**
     * Dialog currently in use by every show call; null when none has been built or the last one
     * was dismissed.
     */
    private Dialog mDialog;
    private TextView mTvWeChat;
    private TextView mTvMonents;

    public static SSSendShareDialog getInstance() {
        return DialogHolder.mgr;
    }

    /**
     * Returns a new dialog without storing it. The window fills the screen width, wraps its height
     * and sits at offset 0,0, and a tap outside closes it. The owner activity is recorded so show
     * can tell whose dialog it holds.
     */
    public Dialog create(final Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.ss_operation_dialog);
        dialog.setOwnerActivity(activity);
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

    /**
     * Acts only on a showing dialog, then clears the field so the next show builds a new one.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void show(final Activity activity) {
        show(activity, null, null);
    }

    public void show(final Activity activity, NetShareDataBean shareData) {
        show(activity, shareData, null);
    }

    public void show(final Activity activity, View.OnClickListener listener) {
        show(activity, null, listener);
    }

    public void show(final Activity activity, final NetShareDataBean shareData,
                     View.OnClickListener listener) {

        // A new dialog is built after the previous one was dismissed or belongs to another
        // activity, and it is bound to the activity passed on that call.
        if (mDialog != null && mDialog.getOwnerActivity() != activity) {
            mDialog = null;
        }
        if (mDialog == null) {
            mDialog = create(activity);
            // The identity check keeps the dismissal of an older dialog from clearing a newer one
            // that has already replaced it in mDialog.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog == mDialog) {
                        mDialog = null;
                    }
                }
            });
        }

        // Content is set only when the dialog is not yet visible, so a repeat call on a showing
        // dialog keeps its views and only rebinds the listeners below.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_send_share_dialog);
            mDialog.show();
        }

        mTvWeChat = (TextView) mDialog.findViewById(R.id.wssd_tv_wechat_friend);
        mTvMonents = (TextView) mDialog
                .findViewById(R.id.wssd_tv_wechat_circles);
        TextView tvCannel = (TextView) mDialog.findViewById(R.id.wssd_tv_cannel);

        // A passed listener wins over shareData. If both are null, the null listener clears the
        // handlers on the share buttons.
        if (shareData == null || listener != null) {
            mTvWeChat.setOnClickListener(listener);
            mTvMonents.setOnClickListener(listener);
        } else {
            // With share data and no listener, each button shares through UMengShare and then
            // closes the sheet.
            mTvWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMengShare.getInstance(activity).shareWeChat(shareData);
                    dismiss();
                }
            });

            mTvMonents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMengShare.getInstance(activity).shareWeChatMoments(shareData);
                    dismiss();
                }
            });
        }

        tvCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

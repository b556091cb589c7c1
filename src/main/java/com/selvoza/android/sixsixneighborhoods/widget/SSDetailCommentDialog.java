/*
 * A shared long-press menu for comments with Copy, Delete and Cancel. show() builds a full-screen
 * dialog with only Copy visible. The caller must then call setVisibility and setListener while the
 * dialog is open, because they use view fields that are set in show() and cleared on dismiss.
 * Cancel and the content area only close the dialog.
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

import com.selvoza.android.sixsixneighborhoods.R;

/**
 * <p>描述：SSDetailCommentDialog</p>
 * <p>用途：详情页长按评论弹出框（复制、删除）<p>
 */
public class SSDetailCommentDialog {

    public static final String TAG = SSDetailCommentDialog.class.getSimpleName();

    /**
     * These views exist only between show() and dismissal; at other times they are null.
     */
    private TextView mTvCopy;
    private TextView mTvDelete;
    private TextView mTvCannel;

    private Dialog mDialog = null;

    /**
     * SSDetailCommentDialog单例模式
     *
     * @return
     */
    public static SSDetailCommentDialog getInstance() {
        return DialogHolder.mgr;
    }

    /**
     * 取消弹出框
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // After this line the dismiss listener sees a null reference and also clears the views.
        mDialog = null;
    }

    /**
     * 展现弹出框，默认只有复制
     *
     * @param activity
     */
    public void show(Activity activity) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        final Dialog dialog = new Dialog(activity, R.style.ss_operation_dialog);
        this.mDialog = dialog;
        this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The null case covers dismiss(), which clears mDialog before the callback. An
                // older dialog being replaced leaves the new views alone.
                if (mDialog == dialog || mDialog == null) {
                    mDialog = null;
                    mTvCopy = null;
                    mTvDelete = null;
                    mTvCannel = null;
                }
            }
        });

        //设置点击周边取消
        dialog.setCanceledOnTouchOutside(true);

        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;
        // Full-screen window with no offset, so taps on wdcd_rl_content around the buttons close
        // the dialog.
        win.setAttributes(localLayoutParams);

        dialog.setContentView(R.layout.widget_detail_comment_dialog);
        // The dialog is shown before the views are looked up and the defaults applied.
        dialog.show();

        mTvCopy = (TextView) dialog.findViewById(R.id.wdcd_tv_copy);
        mTvDelete = (TextView) dialog.findViewById(R.id.wdcd_tv_delete);
        mTvCannel = (TextView) dialog.findViewById(R.id.wdcd_tv_cannel);
        // Default state: Copy shown, Delete hidden. The caller enables Delete for the user's own
        // comments.
        setVisibility(true, false);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // Cancel and the content area only close the dialog; they do not call the caller's
        // listener.
        mTvCannel.setOnClickListener(close);
        dialog.findViewById(R.id.wdcd_rl_content).setOnClickListener(close);
    }

    /**
     * 设置是否显示，show()之后调用
     *
     * @param isCopy   复制
     * @param isDelete 删除（自己的评论）
     */
    public void setVisibility(boolean isCopy, boolean isDelete) {
        // Must be called while the dialog is open; before show() or after dismissal the views are
        // null.
        mTvCopy.setVisibility(isCopy ? View.VISIBLE : View.GONE);
        mTvDelete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置监听，复制按钮的tag为评论文字，删除按钮的tag为评论对象
     *
     * @param listener
     * @param content  评论文字
     * @param comment  评论对象
     */
    public void setListener(View.OnClickListener listener, String content, Object comment) {
        // One listener handles both buttons. It tells them apart by view id, and the tag gives the
        // comment text for Copy or the comment object for Delete. The listener is not wrapped, so
        // closing the dialog is left to the caller.
        mTvCopy.setTag(content);
        mTvCopy.setOnClickListener(listener);
        mTvDelete.setTag(comment);
        mTvDelete.setOnClickListener(listener);
    }

    /**
     * 单例模式实现
     */
    private static class DialogHolder {
        private static final SSDetailCommentDialog mgr = new SSDetailCommentDialog();
    }
}

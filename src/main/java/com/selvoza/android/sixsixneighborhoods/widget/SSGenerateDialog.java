/*
 * Keeps one shared instance that builds several kinds of dialog: a copy dialog, a warning with one
 * OK button, a two-button choice and a two-button "adopt" dialog. Each show method gets a fresh,
 * not-yet-shown dialog from create(), stores it in mDialog, adds a dismiss listener that clears
 * mDialog only if it still holds that dialog, then sets the layout and shows it. Button handlers
 * close their own captured dialog and report DIALOG_OK, DIALOG_LEFT or DIALOG_RIGHT to the
 * callback, always with null data. Overloads that take int resource ids turn them into strings
 * through ExAndroid and then call the String versions.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;

/**
 * <p>描述：SSGenerateDialog</p>
 * <p>用途：弹出框<p>
 */
public class SSGenerateDialog {
    public static final String TAG = SSGenerateDialog.class.getSimpleName();
    /**
     * Holds the dialog from the most recent show method. It becomes null after dismiss() or when
     * that dialog closes.
     */
    private Dialog mDialog = null;
    /**
     * Overwritten by every showOperation and showOperationAdopt call, so these fields point to the
     * buttons of the latest such dialog.
     */
    TextView tvRight;
    TextView tvLeft;

    /**
     * SSGenerateDialog单例模式
     *
     * @return
     */
    public static SSGenerateDialog getInstance() {
        return DialogHolder.mgr;
    }

    /**
     * 创建对话框
     *
     * @return
     */
    public Dialog create(Activity activity) {
        // Returns the dialog without content and not yet shown. Callers must call setContentView
        // before show().
        Dialog dialog = new Dialog(activity, R.style.ss_operation_dialog);

        //设置点击周边取消
        dialog.setCanceledOnTouchOutside(true);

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
     * 取消弹出框
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        mDialog = null;
    }

    /**
     * 展现复制弹出框
     *
     * @param activity
     * @param content
     * @param callback
     */
    public void showCopy(final Activity activity, final String content, final SSDialogCallback callback) {
        // Each call makes a new dialog. copyDialog is captured so that the click closes this
        // dialog even if mDialog is later replaced.
        mDialog = create(activity);
        final Dialog copyDialog = mDialog;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check keeps a dismiss callback from an older dialog from clearing a
                // newer one stored in mDialog.
                if (mDialog == dialog) {
                    mDialog = null;
                }
            }
        });
        // create() returns a dialog that is not showing, so this branch runs on every call. The
        // content is set before show(), which lets the findViewById calls below find the views.
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_generate_copy_dialog);
            mDialog.show();
        }

        TextView tvCopy = (TextView) mDialog.findViewById(R.id.wwd_tv_copy);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. Then the trimmed content goes onto the clipboard and
                // DIALOG_OK is reported. Here callback and content must be non-null, because
                // trim() and onClick are called on them directly.
                copyDialog.dismiss();
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                // 设置剪贴板内容
                cmb.setText(content.trim());

                callback.onClick(SSDialogCallback.DIALOG_OK, null);
            }
        });
    }

    /**
     * 展现警告弹出框, 带确定
     *
     * @param activity
     * @param content
     * @param callback
     */
    public void showWarn(final Activity activity, String content, final SSDialogCallback callback) {
        mDialog = create(activity);
        final Dialog warnDialog = mDialog;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialog == dialog) {
                    mDialog = null;
                }
            }
        });
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_generate_warn_dialog);
            mDialog.show();
        }

        TextView tvContent = (TextView) mDialog.findViewById(R.id.wwd_tv_content);
        TextView tvOk = (TextView) mDialog.findViewById(R.id.wwd_tv_ok);
        // Sets the warning text that the caller passed in.
        tvContent.setText(content);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                // In showWarn the callback may be null, and then tapping OK only closes the
                // dialog.
                if (callback != null) {
                    callback.onClick(SSDialogCallback.DIALOG_OK, null);
                }
            }
        });
    }

    /**
     * 展现警告弹出框, 带确定
     *
     * @param activity
     * @param content
     * @param callback
     */
    public void showWarn(final Activity activity, int content, final SSDialogCallback callback) {
        // Turns the string resource id into text through ExAndroid, then calls the String version.
        String message = ExAndroid.getInstance(activity).string(content);
        showWarn(activity, message, callback);
    }

    /**
     * 展现操作弹出框
     *
     * @param activity
     */
    public void showOperation(final Activity activity, String content, String left, String right, final SSDialogCallback callback) {
        mDialog = create(activity);
        final Dialog operationDialog = mDialog;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialog == dialog) {
                    mDialog = null;
                }
            }
        });
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_generate_select_dialog);
            mDialog.show();
        }

        TextView tvContent = (TextView) mDialog.findViewById(R.id.wod_tv_content);
        tvLeft = (TextView) mDialog.findViewById(R.id.wod_tv_left);
        tvRight = (TextView) mDialog.findViewById(R.id.wod_tv_right);

        tvContent.setText(content);
        // After 30 ms on the UI thread, hides the soft keyboard if the activity has a focused view
        // with a window token. Any exception thrown along the way is ignored.
        tvContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // 关闭键盘
                    InputMethodManager m = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (activity.getCurrentFocus() != null
                            && activity.getCurrentFocus().getWindowToken() != null) {
                        m.hideSoftInputFromWindow(activity.getCurrentFocus()
                                .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {

                }
            }
        }, 30);

        tvLeft.setText(left);
        tvRight.setText(right);

        // Left tap reports DIALOG_LEFT and right tap reports DIALOG_RIGHT, each after closing this
        // dialog. The callback must be non-null.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationDialog.dismiss();
                callback.onClick(SSDialogCallback.DIALOG_LEFT, null);
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationDialog.dismiss();
                callback.onClick(SSDialogCallback.DIALOG_RIGHT, null);
            }
        });
    }

    /**
     * 邻里详情页 加精编辑框
     *
     * @param activity
     * @param callback
     */
    public void showOperationAdopt(final Activity activity, final SSDialogCallback callback) {
        // Same steps as showOperation but with the adopt layout and its own button ids. The text
        // is not set here; showOperationByAdopt fills it in.
        mDialog = create(activity);
        final Dialog adoptDialog = mDialog;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialog == dialog) {
                    mDialog = null;
                }
            }
        });
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_generate_adopt_dialog);
            mDialog.show();
        }
        TextView content = (TextView) mDialog.findViewById(R.id.wod_tv_content);
        tvLeft = (TextView) mDialog.findViewById(R.id.wod_tv_adopt_left);
        tvRight = (TextView) mDialog.findViewById(R.id.wod_tv_adopt_right);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adoptDialog.dismiss();
                callback.onClick(SSDialogCallback.DIALOG_LEFT, null);
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adoptDialog.dismiss();
                callback.onClick(SSDialogCallback.DIALOG_RIGHT, null);
            }
        });

    }

    /**
     * Resolves the content, left and right resource ids to strings before calling the String
     * version.
     */
    public void showOperation(final Activity activity, int content, int left, int right, final SSDialogCallback callback) {
        String mContent = ExAndroid.getInstance(activity).string(content);
        String mLeft = ExAndroid.getInstance(activity).string(left);
        String mRight = ExAndroid.getInstance(activity).string(right);
        showOperation(activity, mContent, mLeft, mRight, callback);
    }

    /**
     * The content is already text; only the two button labels are looked up as resources.
     */
    public void showOperation(final Activity activity, String content, int left, int right, final SSDialogCallback callback) {
        String mLeft = ExAndroid.getInstance(activity).string(left);
        String mRight = ExAndroid.getInstance(activity).string(right);
        showOperation(activity, content, mLeft, mRight, callback);
    }

    /**
     * 展现弹出框, 带取消确定
     *
     * @param activity
     * @param content
     * @param callback
     */
    public void showOperationByOkCancel(final Activity activity, int content, final SSDialogCallback callback) {
        // Left is cancel and right is OK, so DIALOG_RIGHT in the callback means the user
        // confirmed.
        showOperation(activity, content, R.string.layout_cannel, R.string.layout_ok, callback);
    }

    /**
     * 展现弹出框, 带取消拨打
     *
     * @param activity
     * @param content
     * @param callback
     */
    public void showOperationByCall(final Activity activity, String content, final SSDialogCallback callback) {
        // Left is cancel and right is call, so DIALOG_RIGHT means the user chose to call.
        showOperation(activity, content, R.string.layout_cannel, R.string.my_community_call, callback);
    }

    /**
     * 展现弹出框, 带放弃保存
     *
     * @param activity
     * @param content
     * @param callback
     */
    public void showOperationByBackCancel(final Activity activity, int content, final SSDialogCallback callback) {
        // Left is abandon and right is save, so DIALOG_LEFT means abandon and DIALOG_RIGHT means
        // save.
        showOperation(activity, content, R.string.layout_abandon, R.string.layout_save, callback);
    }

    /**
     * 邻里详情页 加精弹出框
     *
     * @param activity
     * @param content
     * @param callback
     */
    public void showOperationByAdopt(final Activity activity, int content, final SSDialogCallback callback) {
        // Relies on showOperationAdopt having just stored and shown the new dialog in mDialog. The
        // content text is set from the resource id after the dialog is already visible.
        showOperationAdopt(activity, callback);
        ((TextView) mDialog.findViewById(R.id.wod_tv_content)).setText(content);
    }

    /**
     * 单例模式实现
     */
    private static class DialogHolder {
        /**
         * Created on the first call to getInstance(). Class loading ensures a single instance.
         */
        private static final SSGenerateDialog mgr = new SSGenerateDialog();
    }
}

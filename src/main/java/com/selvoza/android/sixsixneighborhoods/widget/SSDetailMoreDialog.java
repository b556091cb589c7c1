/*
 * Keeps one shared instance that shows a full-screen dialog of detail-page actions: collect, edit,
 * share, report, delete and cancel. show() builds a new Dialog, stores it in mDialog and caches
 * the six text views from its layout. setListener, setVisibility and setText then work on those
 * cached views, so they must be called after show(); before the first show() the fields are null.
 * dismiss() and the dialog's own dismiss listener both clear mDialog. Cancel and taps on the
 * content view close the dialog without involving the caller's listener.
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
 * <p>描述：SSDetailMoreDialog</p>
 * <p>用途：详情页更多操作弹出框（收藏、编辑、分享、举报、删除）<p>
 */
public class SSDetailMoreDialog {

    public static final String TAG = SSDetailMoreDialog.class.getSimpleName();

    /**
     * These view fields are filled by show() from the dialog it creates, and they keep pointing at
     * that dialog's views after it closes, until the next show().
     */
    private TextView mTvCollection;
    private TextView mTvEdit;
    private TextView mTvShare;
    private TextView mTvReport;
    private TextView mTvDelete;
    private TextView mTvCannel;

    /**
     * The dialog this instance currently owns, or null after it has been dismissed.
     */
    private Dialog mDialog = null;

    /**
     * SSDetailMoreDialog单例模式
     *
     * @return
     */
    public static SSDetailMoreDialog getInstance() {
        // DialogHolder is only initialised on first access, so the single instance is created
        // lazily; the JVM's class-initialisation rules make that creation thread-safe.
        return DialogHolder.mgr;
    }

    /**
     * 取消弹出框
     */
    public void dismiss() {
        // The reference is cleared even when the dialog was not showing, so a later show() starts
        // from a clean state.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * 展现弹出框，默认所有操作都显示
     *
     * @param activity
     */
    public void show(Activity activity) {
        // 只保留一个弹出框
        if (mDialog != null && mDialog.isShowing()) {
            // The old dialog is closed before mDialog is pointed at the new one below.
            mDialog.dismiss();
        }

        final Dialog dialog = new Dialog(activity, R.style.ss_operation_dialog);
        this.mDialog = dialog;
        this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check stops an older dialog's dismiss callback from clearing a
                // newer dialog. For example, if show() runs twice and the first dialog's onDismiss
                // arrives after mDialog already holds the second, mDialog keeps the second.
                if (mDialog == dialog) {
                    mDialog = null;
                }
            }
        });

        //设置点击周边取消
        dialog.setCanceledOnTouchOutside(true);

        //设置布局
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);

        //设置铺满全屏
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        // Both width and height are MATCH_PARENT at offset 0,0, so the dialog window covers the
        // whole screen area given to it.
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;
        win.setAttributes(localLayoutParams);

        dialog.setContentView(R.layout.widget_detail_more_dialog);
        dialog.show();

        // The views are looked up again on every show(), which replaces the references to any
        // earlier dialog's views.
        mTvCollection = (TextView) dialog.findViewById(R.id.wdmp_tv_collection);
        mTvEdit = (TextView) dialog.findViewById(R.id.wdmp_tv_edit);
        mTvShare = (TextView) dialog.findViewById(R.id.wdmp_tv_share);
        mTvReport = (TextView) dialog.findViewById(R.id.wdmp_tv_report);
        mTvDelete = (TextView) dialog.findViewById(R.id.wdmp_tv_delete);
        mTvCannel = (TextView) dialog.findViewById(R.id.wdmp_tv_cannel);

        // This captures the local dialog rather than mDialog, so each listener only ever closes
        // the dialog it was attached to.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        mTvCannel.setOnClickListener(close);
        // Besides the cancel text, a tap on the root content view also closes the dialog. Child
        // views that have their own click listeners handle their taps themselves.
        dialog.findViewById(R.id.wdmp_rl_content).setOnClickListener(close);
    }

    /**
     * 设置监听，show()之后调用
     *
     * @param listener
     */
    public void setListener(View.OnClickListener listener) {
        // The five action views share one listener, so it has to tell them apart, for example by
        // v.getId(). Clicking an action does not close the dialog; only cancel and the content
        // view do that.
        mTvCollection.setOnClickListener(listener);
        mTvEdit.setOnClickListener(listener);
        mTvShare.setOnClickListener(listener);
        mTvReport.setOnClickListener(listener);
        mTvDelete.setOnClickListener(listener);
    }

    /**
     * 设置各操作是否显示，show()之后调用
     *
     * @param isCollection 收藏
     * @param isEdit       编辑
     * @param isShare      分享
     * @param isReport     举报
     * @param isDelete     删除
     */
    public void setVisibility(boolean isCollection, boolean isEdit, boolean isShare,
                              boolean isReport, boolean isDelete) {
        // GONE is used rather than INVISIBLE, so a hidden action takes up no space in the list.
        mTvCollection.setVisibility(isCollection ? View.VISIBLE : View.GONE);
        mTvEdit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mTvShare.setVisibility(isShare ? View.VISIBLE : View.GONE);
        mTvReport.setVisibility(isReport ? View.VISIBLE : View.GONE);
        mTvDelete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置文字，为空时保留布局中的文字
     *
     * @param collection 收藏/取消收藏
     * @param edit       编辑
     */
    public void setText(String collection, String edit) {
        // When ExIs reports an argument as empty, the view keeps its current text: the layout's
        // text, or whatever an earlier setText call set on this dialog.
        if (!ExIs.getInstance().isEmpty(collection)) {
            mTvCollection.setText(collection);
        }
        if (!ExIs.getInstance().isEmpty(edit)) {
            mTvEdit.setText(edit);
        }
    }

    /**
     * 单例模式实现
     */
    private static class DialogHolder {
        private static final SSDetailMoreDialog mgr = new SSDetailMoreDialog();
    }
}

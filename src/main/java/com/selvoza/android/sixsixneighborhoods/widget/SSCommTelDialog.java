/*
 * Shows a full-screen dialog for one community phone entry through a shared instance. The isAdd
 * flag chooses between offering Add and offering Call and Modify. Each action button carries the
 * entry as its tag. A click closes the dialog first and then passes the clicked view to the
 * caller's listener. The cancel button and the content view only close it.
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
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPhoneList;

/**
 * <p>描述：SSCommTelDialog</p>
 * <p>用途：小区常用电话操作弹出框（呼叫、添加、修改）<p>
 * 三个按钮的tag都是该条电话（NetPhoneList），点击交给调用者的监听处理。
 */
public class SSCommTelDialog {

    public static final String TAG = SSCommTelDialog.class.getSimpleName();

    /**
     * Current dialog, cleared by dismiss() or by the dialog's own dismiss listener.
     */
    private Dialog mDialog = null;

    /**
     * SSCommTelDialog单例模式
     *
     * @return
     */
    public static SSCommTelDialog getInstance() {
        return DialogHolder.mgr;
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
     * 展现弹出框
     *
     * @param activity
     * @param phone    电话条目
     * @param isAdd    true：还没有号码，只能添加；false：可以呼叫或修改
     * @param listener tv_comm_info_call / tv_comm_info_add / tv_comm_info_modify 的点击
     */
    public void show(Activity activity, NetPhoneList phone, boolean isAdd,
                     final View.OnClickListener listener) {
        // Replaces any dialog already showing, so only one is open at a time.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        final Dialog dialog = new Dialog(activity, R.style.ss_operation_dialog);
        this.mDialog = dialog;
        this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Cleared only if this is still the current dialog, so dismissing an older dialog
                // leaves a newer one tracked.
                if (mDialog == dialog) {
                    mDialog = null;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);

        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Both dimensions are MATCH_PARENT, so the window covers the screen and wctd_rl_content
        // can receive clicks that close it.
        win.setAttributes(localLayoutParams);

        dialog.setContentView(R.layout.widget_comm_tel_dialog);
        dialog.show();

        TextView tvName = (TextView) dialog.findViewById(R.id.wctd_tv_name);
        TextView tvPhone = (TextView) dialog.findViewById(R.id.wctd_tv_phone);
        TextView tvCall = (TextView) dialog.findViewById(R.id.tv_comm_info_call);
        TextView tvAdd = (TextView) dialog.findViewById(R.id.tv_comm_info_add);
        TextView tvModify = (TextView) dialog.findViewById(R.id.tv_comm_info_modify);

        // phone must not be null; its fields are read directly.
        tvName.setText(phone.name);
        // The number row is hidden when ExIs reports phoneNo as empty.
        if (ExIs.getInstance().isEmpty(phone.phoneNo)) {
            tvPhone.setVisibility(View.GONE);
        } else {
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(phone.phoneNo);
        }
        // isAdd true shows only Add; isAdd false shows Call and Modify and hides Add.
        tvCall.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        tvModify.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        tvAdd.setVisibility(isAdd ? View.VISIBLE : View.GONE);

        // One listener serves all three buttons. The caller tells them apart by view id and reads
        // the NetPhoneList from v.getTag().
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先关闭再交给调用者
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        // The same entry object is set as the tag on every button, so the caller gets it whichever
        // one is pressed.
        tvCall.setTag(phone);
        tvCall.setOnClickListener(click);
        tvAdd.setTag(phone);
        tvAdd.setOnClickListener(click);
        tvModify.setTag(phone);
        tvModify.setOnClickListener(click);

        // Closes the dialog without calling the caller's listener.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        dialog.findViewById(R.id.wctd_tv_cannel).setOnClickListener(close);
        dialog.findViewById(R.id.wctd_rl_content).setOnClickListener(close);
    }

    /**
     * 单例模式实现
     */
    private static class DialogHolder {
        private static final SSCommTelDialog mgr = new SSCommTelDialog();
    }
}

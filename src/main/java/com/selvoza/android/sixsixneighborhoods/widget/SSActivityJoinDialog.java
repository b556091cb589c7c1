/*
 * Holds one shared dialog for entering a participant count, a remark, a phone number and, for type
 * 1, an address. showJoin builds or reuses the Dialog, looks up its views into fields, and wires
 * listeners. The listeners update those fields, and check() uses them to enable the confirm
 * button. Cancel and confirm report to the callback and then dismiss. A dismiss listener clears
 * the dialog, activity and view fields, so check() and the listeners depend on fields set by the
 * latest showJoin.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetActivityJoin;

/**
 * SSActivityJoinDialog
 */
public class SSActivityJoinDialog {

    public static final String TAG = SSActivityJoinDialog.class
            .getSimpleName();

    /**
     * The holder class is initialized only on the first getInstance call, which makes creating the
     * singleton lazy and thread-safe.
     */
    private static class DialogHolder {
        private static final SSActivityJoinDialog mgr = new SSActivityJoinDialog();
    }

    public static SSActivityJoinDialog getInstance() {
        return DialogHolder.mgr;
    }

    private Dialog mDialog;
    private Activity mActivity;
    /**
     * mNum is the current count and mNumMax is its upper limit; the minus button stops the count
     * at 1.
     */
    private int mNum = 1, mNumMax;

    ImageView tvDel, tvAdd;
    TextView tvNum, tvRemarkTip, tvPhoneTip, tvAddressTip, tvGo, tvCannel;
    RelativeLayout rlRemarkBorder, rlAddress;
    EditText etRemark, etPhone, etAddress;

    /**
     * Does nothing when no dialog is showing. The dismiss listener also clears mDialog.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * type 1 shows the address row and its hint. isJoin only switches the confirm label. data, if
     * given, prefills the fields after the listeners are attached.
     */
    public void showJoin(Activity activity, final int type, boolean isJoin, NetActivityJoin data, final int numMax, final SSDialogCallback callback) {
        this.mActivity = activity;
        // A dialog that is still referenced is reused. Once it is dismissed, mDialog is null and a
        // new one is built.
        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.ss_join_acitiviyt_operation_dialog);
            mDialog.setCanceledOnTouchOutside(true);
            Window win = mDialog.getWindow();
            win.setGravity(Gravity.CENTER);
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // Clearing the references on any dismissal makes the next showJoin build a fresh
            // dialog and keeps the singleton from holding the activity.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The view fields are cleared only when the dialog being dismissed is the
                    // current one or none is held. mDialog itself is nulled in every case.
                    if (mDialog == null || mDialog == dialog) {
                        mActivity = null;
                        tvDel = tvAdd = null;
                        tvNum = tvRemarkTip = tvPhoneTip = tvAddressTip = tvGo = tvCannel = null;
                        rlRemarkBorder = rlAddress = null;
                        etRemark = etPhone = etAddress = null;
                    }
                    mDialog = null;
                }
            });
        }

        // The layout is inflated only when the dialog is not yet showing, so a call on a visible
        // dialog keeps its existing views and their text.
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_activity_join_dialog);
            mDialog.show();
        }

        // Resets the count on every call; prefilled data below may override it.
        mNum = 1;
        mNumMax = numMax;
        tvDel = (ImageView) mDialog.findViewById(R.id.wod_tv_del);
        tvNum = (TextView) mDialog.findViewById(R.id.wod_tv_num);
        tvAdd = (ImageView) mDialog.findViewById(R.id.wod_tv_add);

        etRemark = (EditText) mDialog.findViewById(R.id.wod_et_remark);
        rlRemarkBorder = (RelativeLayout) mDialog.findViewById(R.id.wod_rl_remark);
        tvRemarkTip = (TextView) mDialog.findViewById(R.id.wod_tv_remark_tip);

        etPhone = (EditText) mDialog.findViewById(R.id.wod_et_phone);
        tvPhoneTip = (TextView) mDialog.findViewById(R.id.wod_tv_phone_tip);

        rlAddress = (RelativeLayout) mDialog.findViewById(R.id.wod_rl_address);
        etAddress = (EditText) mDialog.findViewById(R.id.wod_et_address);
        tvAddressTip = (TextView) mDialog.findViewById(R.id.wod_tv_address_tip);

        tvCannel = (TextView) mDialog.findViewById(R.id.wod_tv_left);
        tvGo = (TextView) mDialog.findViewById(R.id.wod_tv_right);

        if (type == 1) {
            rlAddress.setVisibility(View.VISIBLE);
            etRemark.setHint(R.string.hint_please_input_activity_remark);
        } else {
            etRemark.setHint(R.string.hint_please_input_activity_normal_remark);
        }

        if (isJoin) {
            tvGo.setText(R.string.layout_save);
        } else {
            tvGo.setText(R.string.layout_join);
        }

        // Decreases the count to no lower than 1. Both buttons are then reset to active, and the
        // one at its limit is greyed out. With numMax 3, going from 2 to 1 greys the minus button.
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNum > 1) {
                    mNum--;
                    tvNum.setText("" + mNum);
                }
                tvAdd.setBackgroundResource(R.drawable.shape_button_add_f7744a);
                tvDel.setBackgroundResource(R.drawable.shape_button_del_f7744a);
                if (mNum == 1) {
                    tvDel.setBackgroundResource(R.drawable.shape_button_del_eeebeb);
                } else if (mNum == mNumMax) {
                    tvAdd.setBackgroundResource(R.drawable.shape_button_add_eeebeb);
                } else {
                    check();
                }
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increases the count to no higher than numMax. With numMax 1, the count stays at
                // 1 and only the minus button is greyed out.
                if (mNum < numMax) {
                    mNum++;
                    tvNum.setText("" + mNum);
                }
                tvAdd.setBackgroundResource(R.drawable.shape_button_add_f7744a);
                tvDel.setBackgroundResource(R.drawable.shape_button_del_f7744a);
                if (mNum == 1) {
                    tvDel.setBackgroundResource(R.drawable.shape_button_del_eeebeb);
                } else if (mNum == mNumMax) {
                    tvAdd.setBackgroundResource(R.drawable.shape_button_add_eeebeb);
                } else {
                    check();
                }
            }
        });

        etRemark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remark limit is 8 characters, and len is what remains. Ten characters give
                // len = -2, a red border and a tip carrying 2. Zero to eight characters keep the
                // grey border.
                if (s.length() >= 0) {
                    int len = 8 - s.length();
                    tvRemarkTip.setVisibility(View.VISIBLE);
                    if (len >= 0) {
                        rlRemarkBorder.setBackgroundResource(R.drawable.shape_button_eeebeb_border);
                        tvRemarkTip.setText("还剩" + len + "字");
                        tvRemarkTip.setTextColor(mActivity.getResources().getColor(R.color.ss_eeebeb));
                    } else {
                        rlRemarkBorder.setBackgroundResource(R.drawable.shape_button_d0021b_border);
                        tvRemarkTip.setText("超过" + Math.abs(len) + "字");
                        tvRemarkTip.setTextColor(mActivity.getResources().getColor(R.color.ss_d0021b));
                    }
                }
                check();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone tip is shown only at exactly 11 characters, and check() reads that
                // visibility as the phone being valid.
                if (s.length() == 11) {
                    tvPhoneTip.setVisibility(View.VISIBLE);
                } else {
                    tvPhoneTip.setVisibility(View.INVISIBLE);
                }
                check();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty address shows its tip, which check() requires while the address
                // row is visible.
                if (s.length() > 0) {
                    tvAddressTip.setVisibility(View.VISIBLE);
                } else {
                    tvAddressTip.setVisibility(View.INVISIBLE);
                }
                check();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Reports cancellation with no data before closing the dialog.
        tvCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(SSDialogCallback.DIALOG_CANNEL, null);
                dismiss();
            }
        });

        // Builds a new NetActivityJoin from the current inputs instead of editing the object
        // passed in, then reports it and closes the dialog.
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 客户端构建结束数据
                 */
                NetActivityJoin data = new NetActivityJoin();
                data.number = mNum;
                data.note = etRemark.getText().toString();
                data.phone = etPhone.getText().toString();
                data.address = etAddress.getText().toString();
                callback.onClick(SSDialogCallback.DIALOG_OK, data);
                dismiss();
            }
        });

        // This runs after the watchers are attached, so each setText fires them and updates the
        // tips and border for the prefilled text. A stored number of 0 is shown as 1.
        if (data != null) {
            mNum = data.number == 0 ? 1 : data.number;
            tvNum.setText("" + mNum);
            etRemark.setText(data.note);
            etPhone.setText(data.phone);
            etAddress.setText(data.address);
            tvAdd.setBackgroundResource(R.drawable.shape_button_add_f7744a);
            tvDel.setBackgroundResource(R.drawable.shape_button_del_f7744a);
            if (mNum == 1) {
                tvDel.setBackgroundResource(R.drawable.shape_button_del_eeebeb);
            }
            if (mNum == mNumMax) {
                tvAdd.setBackgroundResource(R.drawable.shape_button_add_eeebeb);
            }
            check();
        }
    }

    /**
     * Disables the confirm button first, then enables it only if the count is non-zero, the remark
     * has at most 8 characters, the phone tip is visible, and the address tip is visible whenever
     * the address row is shown.
     */
    private void check() {
        tvGo.setEnabled(false);
        tvGo.setTextColor(mActivity.getResources().getColor(R.color.ss_666666));
        if (mNum == 0
                || etRemark.getText().length() > 8
                || tvPhoneTip.getVisibility() == View.INVISIBLE
                || (rlAddress.getVisibility() == View.VISIBLE && tvAddressTip.getVisibility() == View.INVISIBLE)) {

        } else {
            tvGo.setEnabled(true);
            tvGo.setTextColor(mActivity.getResources().getColor(R.color.ss_f7744a));
        }
    }

    /**
     * Returns the current dialog, or null once it has been dismissed.
     */
    public Dialog getContentView() {
        return this.mDialog;
    }
}

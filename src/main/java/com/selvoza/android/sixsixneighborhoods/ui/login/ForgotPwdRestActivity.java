/*
 * Runs the last step of password recovery: it takes the phone and verified code from
 * ForgotPwdPhoneActivity and sets a new password. The user types the password twice. On click the
 * two entries must both be filled, each be at least six characters long and match, before a reset
 * request is posted with the phone, the code and the new password. When the server returns status
 * 1, the flow continues to WXLoginActivity with the phone. Failures show either the server's
 * message or a generic network error.
 */
package com.selvoza.android.sixsixneighborhoods.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.listener.SSOnFocusChangeListener;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSAccountNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBarWhite;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgotPwdRestActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {

    /**
     * Used as the log prefix and as the prefix of both extra keys.
     */
    public static final String TAG = ForgotPwdRestActivity.class.getSimpleName();

    /**
     * Keys are prefixed with the class name so they differ from the previous screen's "phone"
     * extra.
     */
    public static final String EXTRA_PHONE = TAG + "phone";
    public static final String EXTRA_CODE = TAG + "code";

    /**
     * The single request tag, checked by onInitNet and onSuccess.
     */
    private static final int WHAT_ACCOUNT_DO_FORGET_PWD = 1;

    @ViewInject(R.id.pub_root)
    private LinearLayout mVRoot;
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBarWhite mTbTitle;

    @ViewInject(R.id.afpr_rl_pwd)
    private RelativeLayout mRlPwd;
    @ViewInject(R.id.afpr_iv_clear_pwd)
    private ImageView mIvClearPwd;
    @ViewInject(R.id.afpr_et_pwd)
    private EditText mEtPwd;

    @ViewInject(R.id.afpr_rl_pwd_new)
    private RelativeLayout mRlPwdNew;
    @ViewInject(R.id.afpr_iv_clear_pwd_new)
    private ImageView mIvClearPwdNew;
    @ViewInject(R.id.afpr_et_pwd_new)
    private EditText mEtPwdNew;

    @ViewInject(R.id.afpr_tv_ok)
    private TextView mTvNext;

    /**
     * Filled only from the intent and never edited here; both are sent in the reset body.
     */
    private String mPhone;
    private String mCode;

    /**
     * Kept in a field after the click, while the first entry stays a local variable.
     */
    private String mPwdNew;

    // ---------------------- 操作方法区域 ---------------------- //

    /**
     * @param activity 上一个activity
     * @param phone    手机号码
     * @param code     验证码
     */
    public static void start(Activity activity, String phone, String code) {
        // Both values go into the bundle that exInitBundle reads back under the same keys.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE, phone);
        bundle.putString(EXTRA_CODE, code);
        ExActivity.getInstance(activity).start(ForgotPwdRestActivity.class, bundle);
    }

    // ---------------------- 绘制方法区域 ---------------------- //
    @Override
    protected int exInitLayout() {
        return R.layout.activity_forgot_pwd_rest;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
        // 上一个activity传递的数据
        Intent intent = getIntent();
        // Without an intent both fields stay null and would be sent that way in the reset body.
        if (intent != null) {
            mPhone = intent.getStringExtra(EXTRA_PHONE);
            mCode = intent.getStringExtra(EXTRA_CODE);
        }
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.title_set_pwd, true);

        mTvNext.setOnClickListener(this);
        mIvClearPwd.setOnClickListener(this);
        mIvClearPwdNew.setOnClickListener(this);

        // 默认设置下一步为不可用
        mTvNext.setEnabled(false);
        // 密码
        mEtPwd.addTextChangedListener(new SSTextWatcher(mIvClearPwd) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // 检测数据是否填写完整
                check();
            }
        });
        // 确认密码
        mEtPwdNew.addTextChangedListener(new SSTextWatcher(mIvClearPwdNew) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // 检测数据是否填写完整
                check();
            }
        });
        // 输入密码
        mEtPwd.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearPwd) {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                // Each row shows the selected border only while its field has focus.
                if (hasFocus) {
                    mRlPwd.setBackgroundResource(R.drawable.shape_button_login_select_border);
                } else {
                    mRlPwd.setBackgroundResource(R.drawable.shape_button_login_normal_border);
                }
            }
        });
        // 确认密码
        mEtPwdNew.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearPwdNew) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    mRlPwdNew.setBackgroundResource(R.drawable.shape_button_login_select_border);
                } else {
                    mRlPwdNew.setBackgroundResource(R.drawable.shape_button_login_normal_border);
                }
            }
        });
    }

    /**
     * Nothing is prefilled, so both password fields start empty and the button starts disabled.
     */
    @Override
    protected void exInitAfter() {

    }

    // ---------------------- 网络操作区域 ---------------------- //

    @Override
    public Map<String, String> onInitNet(int what) {
        // Only the reset request gets the extra parameters. Any other tag gets null.
        HashMap<String, String> params = null;
        switch (what) {
            case WHAT_ACCOUNT_DO_FORGET_PWD:
                params = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            default:
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(final int what, String result, boolean isCache, String userDef) {
        // Logs the raw response at error level on every call.
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        // An empty body is ignored with no toast and no navigation.
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // The untyped parse only checks the status envelope, where 1 means success. This
            // screen shows no progress dialog, so a failure has nothing to close.
            if (net == null || net.result.status != 1) {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    // 操作失败
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
                return;
            }
            switch (what) {
                case WHAT_ACCOUNT_DO_FORGET_PWD:
                    // After a successful reset, the login screen opens with the phone passed to
                    // startOfForgotPwd.
                    WXLoginActivity.startOfForgotPwd(mActivity, mPhone);
                    break;
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Every failure gets the same generic network-error toast.
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        // 操作失败
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
    }

    // ---------------------- 广播接收区域 ---------------------- //
    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    // ---------------------- 事件监听区域 ---------------------- //
    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped for all three buttons.
        if (SSExtUtil.getInstance().isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.afpr_iv_clear_pwd:
                // 清空输入框
                mEtPwd.setText("");
                break;
            case R.id.afpr_iv_clear_pwd_new:
                // 清空输入框
                mEtPwdNew.setText("");
                break;
            case R.id.afpr_tv_ok:
                // 下一步
                hideSoftInput();

                // 校验信息
                String pwd = mEtPwd.getText().toString();
                mPwdNew = mEtPwdNew.getText().toString();
                // The checks run in a fixed order, emptiness, then length, then equality, and the
                // first failure stops the click. For "abc" and "abcdef", the first entry's length
                // message appears, not the mismatch message.
                if (ExIs.getInstance().isEmpty(pwd)) {
                    SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_pwd_is_not_empty);
                    return;
                }
                if (ExIs.getInstance().isEmpty(mPwdNew)) {
                    SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_pwd_ok_is_not_empty);
                    return;
                }
                if (pwd.length() < 6) {
                    SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_pwd_is_not_6);
                    return;
                }
                if (mPwdNew.length() < 6) {
                    SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_pwd_ok_is_not_6);
                    return;
                }
                // The comparison is exact and case-sensitive: "Secret1" and "secret1" are
                // rejected.
                if (!pwd.equals(mPwdNew)) {
                    SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_pwd_not_equal_pwd_ok);
                    return;
                }
                // 重置密码
                String body = SSAccountNet.getInstance().getBodyRestPwd(mPhone, mCode, mPwdNew);
                String action = SSAccountNet.getInstance().getActionRestPwd("app/resetPassword/");
                requestPostByBody(action, body, WHAT_ACCOUNT_DO_FORGET_PWD, true);
                break;
        }
    }

    /**
     * 检测填写状态
     */
    private void check() {
        // The button is reset to disabled with the normal background, then enabled with the
        // selected background only when both fields are non-empty. Length and equality are
        // enforced only at click time.
        mTvNext.setEnabled(false);
        mTvNext.setBackgroundResource(R.drawable.shape_button_login_btn_normal);
        // 检测密码和确认密码
        String pwd = mEtPwd.getText().toString();
        String pwdNew = mEtPwdNew.getText().toString();
        if (!ExIs.getInstance().isEmpty(pwd) && !ExIs.getInstance().isEmpty(pwdNew)) {
            mTvNext.setEnabled(true);
            mTvNext.setBackgroundResource(R.drawable.shape_button_login_btn_select);
        }
    }

}

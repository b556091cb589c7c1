/*
 * Runs the first step of password recovery, where the user enters a phone number and asks for a
 * verification code. The screen first asks the server whether the number is registered. Only when
 * it is does it request a text-message code, or a voice code when mIsVoiceCode is true, and a
 * text-message success starts a resend countdown. Each request carries a WHAT_ tag, so onInitNet
 * supplies its parameters and onSuccess and onError branch on it. Pressing next sends the typed
 * phone and code to the server for checking while a progress dialog is shown, and on success opens
 * ForgotPwdRestActivity with both values.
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
import com.google.gson.reflect.TypeToken;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.listener.SSOnFocusChangeListener;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSAccountNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAccountPhoneStatus;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBarWhite;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgotPwdPhoneActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {

    /**
     * Prefixes every log line, and is also the prefix of the intent extra key below.
     */
    public static final String TAG = ForgotPwdPhoneActivity.class.getSimpleName();

    /**
     * Built from the class name, for example "ForgotPwdPhoneActivityphone", so the key does not
     * collide with another screen's "phone" extra.
     */
    public static final String EXTRA_PHONE = TAG + "phone";

    /**
     * Request tags passed to requestGet and requestPostByBody and handed back to the callbacks,
     * which tell the responses apart by them. The values only need to differ from one another
     * within this activity.
     */
    private static final int WHAT_ACCOUNT_CHECK_IS_REGISTER = 1;
    private static final int WHAT_ACCOUNT_GET_CODE = 2;
    private static final int WHAT_ACCOUNT_GET_VOICE_CODE = 3;
    private static final int WHAT_ACCOUNT_CHECK_PHONE_AND_CODE = 4;

    @ViewInject(R.id.pub_root)
    private LinearLayout mVRoot;
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBarWhite mTbTitle;

    @ViewInject(R.id.abp_rl_phone)
    private RelativeLayout mRlPhone;
    @ViewInject(R.id.abp_iv_clear_phone)
    private ImageView mIvClearPhone;
    @ViewInject(R.id.abp_et_phone)
    private EditText mEtPhone;

    @ViewInject(R.id.abp_rl_code)
    private RelativeLayout mRlCode;
    @ViewInject(R.id.abp_iv_clear_code)
    private ImageView mIvClearCode;
    @ViewInject(R.id.abp_et_code)
    private EditText mEtCode;
    @ViewInject(R.id.abp_tv_get_code)
    private TextView mTvGetCode;

    @ViewInject(R.id.abp_ll_tip_voice_code)
    private LinearLayout mLlTipVoiceCode;
    @ViewInject(R.id.abp_tv_tip_voice_code)
    private TextView mTvTipVoiceCode;

    @ViewInject(R.id.abp_tv_ok)
    private TextView mTvNext;

    /**
     * Starts as the number passed in by start(), then is overwritten from the input field by
     * checkPhoneStatus and by the next button. onSuccess reads it to build the code request and to
     * pass it to the next screen.
     */
    private String mPhone;
    /**
     * The code typed by the user, captured on the next click and forwarded to
     * ForgotPwdRestActivity after the server accepts it.
     */
    private String mCode;

    /**
     * Decides which request follows a successful registration check: a voice code when true, a
     * text-message code when false. The get-code click resets it to false.
     */
    private boolean mIsVoiceCode;

    // ---------------------- 操作方法区域 ---------------------- //

    /**
     * @param activity 上一个activity
     * @param phone    手机号码
     */
    public static void start(Activity activity, String phone) {
        // exInitBundle reads the number back under the same key.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE, phone);
        ExActivity.getInstance(activity).start(ForgotPwdPhoneActivity.class, bundle);
    }

    // ---------------------- 绘制方法区域 ---------------------- //
    @Override
    protected int exInitLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity, which implements both the network and receive interfaces, to the
        // base class.
        initIble(this, this, null);
        // 上一个activity传递的数据
        Intent intent = getIntent();
        // Without an intent mPhone stays null, and exInitAfter then leaves the phone field empty.
        if (intent != null) {
            mPhone = intent.getStringExtra(EXTRA_PHONE);
        }
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.title_forgot_pwd, true);

        mTvNext.setOnClickListener(this);
        mIvClearPhone.setOnClickListener(this);
        mIvClearCode.setOnClickListener(this);

        // 默认设置下一步为不可用
        mTvNext.setEnabled(false);
        // 手机号码
        mEtPhone.addTextChangedListener(new SSTextWatcher(mIvClearPhone) {
            // Every edit of the phone field re-runs check(), so the next button tracks the current
            // contents.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // 检测数据是否填写完整
                check();
            }
        });
        // 验证码
        mEtCode.addTextChangedListener(new SSTextWatcher(mIvClearCode) {
            // Same as the phone watcher: any change to the code field re-evaluates whether next
            // can be pressed.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // 检测数据是否填写完整
                check();
            }
        });
        // 手机号码
        mEtPhone.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearPhone) {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                // The phone row gets the selected border only while its field has focus, and the
                // normal border once focus leaves.
                if (hasFocus) {
                    mRlPhone.setBackgroundResource(R.drawable.shape_button_login_select_border);
                } else {
                    mRlPhone.setBackgroundResource(R.drawable.shape_button_login_normal_border);
                }
            }
        });
        // 输入验证码
        mEtCode.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearCode) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                // Same focus highlighting for the code row.
                if (hasFocus) {
                    mRlCode.setBackgroundResource(R.drawable.shape_button_login_select_border);
                } else {
                    mRlCode.setBackgroundResource(R.drawable.shape_button_login_normal_border);
                }
            }
        });
        // 获取手机验证码
        mTvGetCode.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {
        // Prefills the field only when a non-empty number was passed in.
        if (!ExIs.getInstance().isEmpty(mPhone)) {
            mEtPhone.setText(mPhone);
        }
    }

    // ---------------------- 网络操作区域 ---------------------- //

    @Override
    public Map<String, String> onInitNet(int what) {
        // All four tags share the same extra parameters from generateParamExt(null). Any other tag
        // gets null.
        HashMap<String, String> params = null;
        switch (what) {
            case WHAT_ACCOUNT_GET_CODE:
            case WHAT_ACCOUNT_GET_VOICE_CODE:
            case WHAT_ACCOUNT_CHECK_IS_REGISTER:
            case WHAT_ACCOUNT_CHECK_PHONE_AND_CODE:
                params = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            default:
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(final int what, String result, boolean isCache, String userDef) {
        // Logs the raw response at error level for every request, successful or not.
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        // Only a non-empty body is parsed. An empty body produces no toast, no navigation and no
        // dialog dismissal.
        if (!ExIs.getInstance().isEmpty(result)) {
            // This first, untyped parse reads only the shared status envelope. A status of 1
            // counts as success, and any other status shows the server's message.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net == null || net.result.status != 1) {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    // 操作失败
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
                // The progress dialog is shown only for the code-verification request, so only
                // that failure path closes it.
                if (what == WHAT_ACCOUNT_CHECK_PHONE_AND_CODE) {
                    dissmisCustomDialog();
                }
                return;
            }
            switch (what) {
                case WHAT_ACCOUNT_CHECK_IS_REGISTER:
                    // A second parse with a TypeToken is needed to get the data payload as
                    // NetAccountPhoneStatus, because the untyped parse above cannot type it.
                    Type type = new TypeToken<RequestResult<NetAccountPhoneStatus>>() {
                    }.getType();
                    RequestResult<NetAccountPhoneStatus> data = ExConvert.getInstance().getString2Cls(result, type);
                    // A missing data payload ends the flow silently.
                    if (data.data != null) {
                        if (data.data.isRegister) {
                            // 手机号码已注册
                            String body = SSAccountNet.getInstance().getBodyGetPhoneCodeByForgotPwd(mPhone);
                            // Both branches post the same body built from mPhone and differ only
                            // in endpoint and tag.
                            if (mIsVoiceCode) {
                                // 获取语音验证码
                                requestPostByBody(SSAccountNet.getInstance().getActionGetPhoneVoiceCode("app/voice/verificationCode/"), body, WHAT_ACCOUNT_GET_VOICE_CODE, true);
                            } else {
                                // 获取短信验证码
                                requestPostByBody(SSAccountNet.getInstance().getActionGetPhoneCode("app/sms/verificationCode/"), body, WHAT_ACCOUNT_GET_CODE, true);
                            }
                        } else {
                            // 手机号码未注册
                            SSToastUtil.getInstance().showGreenOnTop(mActivity, R.string.tip_phone_not_exist);
                        }
                    }
                    break;
                case WHAT_ACCOUNT_GET_CODE:
                    // Only the text-message path starts the countdown. The voice path instead
                    // shows a tip containing voicePhone from the app configuration.
                    SSToastUtil.getInstance().showGreenOnTop(mActivity, R.string.tip_get_code_success);
                    // 开始验证码倒计时
                    startTimer();
                    break;
                case WHAT_ACCOUNT_GET_VOICE_CODE:
                    mLlTipVoiceCode.setVisibility(View.VISIBLE);
                    mTvTipVoiceCode.setText(SSApplication.getInstance().getAppConfig().voicePhone);
                    break;
                // On success the dialog is closed before leaving, and the phone and code stored at
                // click time go to the reset screen.
                case WHAT_ACCOUNT_CHECK_PHONE_AND_CODE:
                    // 关闭进度条
                    dissmisCustomDialog();
                    // 进入密码设置页面
                    ForgotPwdRestActivity.start(mActivity, mPhone, mCode);
                    break;
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Only the verification request opened a dialog, so only it closes one here. Every failure
        // then shows the same generic network-error toast.
        switch (what) {
            case WHAT_ACCOUNT_CHECK_PHONE_AND_CODE:
                // 关闭进度条
                dissmisCustomDialog();
                break;
        }
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        // 操作失败
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
    }

    // ---------------------- 广播接收区域 ---------------------- //
    @Override
    public String[] onInitReceive() {
        // No broadcast actions are subscribed, so onReceive below is never given anything to
        // handle.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    // ---------------------- 事件监听区域 ---------------------- //
    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped for every clickable view handled here.
        if (SSExtUtil.getInstance().isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.abp_iv_clear_phone:
                // 清空输入框
                mEtPhone.setText("");
                break;
            case R.id.abp_tv_get_code:
                // 检测手机号码是否注册
                mIsVoiceCode = false;
                checkPhoneStatus();
                break;
            case R.id.abp_iv_clear_code:
                // 清空输入框
                mEtCode.setText("");
                break;
            case R.id.abp_tv_ok:
                // The next button passes through a second, separate throttle on top of the one
                // above.
                if (Utility.isFastClick()) {
                    return;
                }
                // 下一步
                hideSoftInput();

                // 显示进度条
                showCustomDialog();
                // 校验信息
                mPhone = mEtPhone.getText().toString();
                mCode = mEtCode.getText().toString();
                // 校验短信验证码是否正确
                String body = SSAccountNet.getInstance().getBodyCheckPhoneCodeByForgotPwd(mPhone, mCode);
                // The request goes out with the WHAT_ACCOUNT_CHECK_PHONE_AND_CODE tag, whose
                // success and failure handlers both close the dialog shown above.
                String action = SSAccountNet.getInstance().getActionCheckPhoneCode("app/check/verificationCode/");
                requestPostByBody(action, body, WHAT_ACCOUNT_CHECK_PHONE_AND_CODE, true);
                break;
        }
    }

    /**
     * 验证码倒计时
     */
    private void startTimer() {
        // Disables the get-code button and greys it out for the whole countdown.
        mTvGetCode.setEnabled(false);
        mTvGetCode.setBackgroundResource(R.drawable.shape_button_login_bind_get_code_cccccc);

        // 发送定时器消息
        mHandler.postDelayed(new Runnable() {
            // The counter belongs to this Runnable, so every startTimer call begins again at 60.
            private int mTime = 60;

            @Override
            public void run() {
                // Trace: the ticks at 1 s through 60 s show "59S" down to "0S", and the tick at 61
                // s finds 0 and restores the button's text, enabled state and colour.
                if (mTime == 0) {
                    // 验证码倒计时结束
                    mTvGetCode.setText(R.string.layout_get_code_new);
                    mTvGetCode.setEnabled(true);
                    mTvGetCode.setBackgroundResource(R.drawable.shape_button_login_bind_get_code_f7744a);
                } else {
                    mTime--;
                    mTvGetCode.setText(mTime + "S");
                    // Reschedules itself one second later until the counter reaches zero.
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * 检测手机号状态
     */
    private void checkPhoneStatus() {

        // Stores the typed number in mPhone, so the code request made after the status check uses
        // this same value.
        mPhone = mEtPhone.getText().toString();
        if (ExIs.getInstance().isEmpty(mPhone)) {
            SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_phone_is_not_empty);
            return;
        }
        // Only length is checked: an entry of 10 characters is rejected, while 11 or more
        // characters pass with no check on the characters themselves.
        if (mPhone.length() < 11) {
            SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_phone_is_not);
            return;
        }
        // 检测手机号码是否注册
        requestGet(SSAccountNet.getInstance().getActionCheckPhoneStatus("app/mobilePhone/status/<mobilePhone>/", mPhone), WHAT_ACCOUNT_CHECK_IS_REGISTER, true);
    }

    /**
     * 检测填写状态
     */
    private void check() {
        // The button is disabled first and re-enabled only if every condition below holds. A code
        // of "123" keeps it disabled, and "1234" enables it once a phone is present; the phone's
        // length is not checked here.
        mTvNext.setEnabled(false);
        // 检测手机号码和验证码
        String phone = mEtPhone.getText().toString();
        String code = mEtCode.getText().toString();

        if (!ExIs.getInstance().isEmpty(phone) && !ExIs.getInstance().isEmpty(code) && code.length() >= 4) {
            mTvNext.setEnabled(true);
        }
    }

}

/*
 * Binds a phone number to an account reached through a third-party sign-in and ends by logging the
 * user in or by opening the set-password-and-name screen. The caller passes the avatar, nickname,
 * union id and auth type as extras. The user types a phone number, can ask for an SMS or voice
 * code, and then taps Next. Next first checks whether the phone is registered, then chains a
 * second POST in onSuccess, keyed by the request codes. mPhone and mCode carry the typed values
 * between these steps.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.listener.SSOnFocusChangeListener;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSAccountNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAccountPhoneStatus;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBarWhite;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own network callback, receive callback and click listener, so every request's result
 * comes back to onSuccess or onError and is told apart by the request code.
 */
public class BindPhoneActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {
    public static final String TAG = BindPhoneActivity.class.getSimpleName();

    /**
     * Extra keys are the simple class name plus a suffix, for example "BindPhoneActivityimage", so
     * they cannot collide with other screens' keys.
     */
    public static final String EXTRA_USER_IMAGE = TAG + "image";
    public static final String EXTRA_USER_NICKNAME = TAG + "nickname";
    public static final String EXTRA_USER_UNIONID = TAG + "unionid";
    public static final String EXTRA_USER_AUTH_TYPE = TAG + "auth_type";
    private String mImage;
    private String mNickName;
    private String mUnionId;
    private String mAuthType;
    /**
     * Phone and code are copied from the inputs when a request is sent, so the chained requests in
     * onSuccess use those values even if the user edits the fields while waiting.
     */
    private String mPhone;
    private String mCode;

    /**
     * Chooses the voice endpoint over the SMS endpoint in checkPhoneStatus; the get-code button
     * resets it to false before each request.
     */
    private boolean mIsVoiceCode;

    /*===========================================================
     view
     ===========================================================*/
    @ViewInject(R.id.pub_root)
    private LinearLayout mVRoot;
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBarWhite mTbTitle;
    @ViewInject(R.id.abp_rl_phone)
    private RelativeLayout mRlPhone;
    @ViewInject(R.id.abp_tv_ok)
    private TextView mTvNext;

    @ViewInject(R.id.abp_et_phone)
    private EditText mEtPhone;
    @ViewInject(R.id.abp_iv_clear_phone)
    private ImageView mIvClearPhone;

    @ViewInject(R.id.abp_rl_code)
    private RelativeLayout mRlCode;
    @ViewInject(R.id.abp_et_code)
    private EditText mEtCode;
    @ViewInject(R.id.abp_iv_clear_code)
    private ImageView mIvClearCode;
    @ViewInject(R.id.abp_tv_get_code)
    private TextView mTvGetCode;

    @ViewInject(R.id.abp_ll_tip_voice_code)
    private LinearLayout mLlTipVoiceCode;
    @ViewInject(R.id.abp_tv_tip_voice_code)
    private TextView mTvTipVoiceCode;


    /**
     * 启动当前界面
     *
     * @param activity activity
     */
    public static void start(Activity activity, String image, String nickName, String unionId, String authType) {
        // Packs the four third-party values under this screen's keys; exInitBundle reads them back
        // with the same keys.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USER_IMAGE, image);
        bundle.putString(EXTRA_USER_NICKNAME, nickName);
        bundle.putString(EXTRA_USER_UNIONID, unionId);
        bundle.putString(EXTRA_USER_AUTH_TYPE, authType);
        ExActivity.getInstance(activity).start(BindPhoneActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity as both the network and receive callback objects, before any
        // request can be made.
        initIble(this, this, null);

        // If there is no intent, the four fields stay null.
        Intent intent = getIntent();
        if (intent != null) {
            mNickName = intent.getStringExtra(EXTRA_USER_NICKNAME);
            mImage = intent.getStringExtra(EXTRA_USER_IMAGE);
            mUnionId = intent.getStringExtra(EXTRA_USER_UNIONID);
            mAuthType = intent.getStringExtra(EXTRA_USER_AUTH_TYPE);
        }
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.title_bind_phone, true);
        mTvNext.setOnClickListener(this);
        mIvClearPhone.setOnClickListener(this);
        mIvClearCode.setOnClickListener(this);

        // Next starts disabled, and only check() turns it back on once both inputs hold valid
        // text.
        mTvNext.setEnabled(false);
        // Each keystroke in either field reruns check(), so the Next button tracks the current
        // contents of both inputs.
        mEtPhone.addTextChangedListener(new SSTextWatcher(mIvClearPhone) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                BindPhoneActivity.this.check();
            }
        });
        mEtCode.addTextChangedListener(new SSTextWatcher(mIvClearCode) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                BindPhoneActivity.this.check();
            }
        });
        // Swaps the border drawable of the enclosing row so the focused input is highlighted; the
        // super call is kept for the base listener's own handling.
        mEtPhone.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearPhone) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    mRlPhone.setBackgroundResource(R.drawable.shape_button_login_select_border);
                } else {
                    mRlPhone.setBackgroundResource(R.drawable.shape_button_login_normal_border);
                }
            }
        });
        mEtCode.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearCode) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    mRlCode.setBackgroundResource(R.drawable.shape_button_login_select_border);
                } else {
                    mRlCode.setBackgroundResource(R.drawable.shape_button_login_normal_border);
                }
            }
        });
        mTvGetCode.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {
    }

    /*===========================================================
     网络
     ===========================================================*/
    private static final int WHAT_ACCOUNT_CHECK_IS_REGISTER = 1;
    /**
     * Request codes sent with each request and handed back to onInitNet, onSuccess and onError to
     * say which call completed.
     */
    private static final int WHAT_ACCOUNT_GET_CODE = 2;
    private static final int WHAT_ACCOUNT_GET_VOICE_CODE = 3;
    private static final int WHAT_ACCOUNT_CHECK_PHONE_AND_CODE = 4;
    private static final int WHAT_ACCOUNT_LOGIN_BIND_PHONE_AND_CODE = 5;

    @Override
    public Map<String, String> onInitNet(int what) {
        // Every known code gets the same base parameter map; an unknown code returns null.
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_ACCOUNT_CHECK_IS_REGISTER:
            case WHAT_ACCOUNT_GET_CODE:
            case WHAT_ACCOUNT_GET_VOICE_CODE:
            case WHAT_ACCOUNT_CHECK_PHONE_AND_CODE:
            case WHAT_ACCOUNT_LOGIN_BIND_PHONE_AND_CODE:
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        switch (what) {
            // The code-check request closes the progress dialog here, before its result is parsed.
            case WHAT_ACCOUNT_CHECK_PHONE_AND_CODE:
                dissmisCustomDialog();
                break;
        }

        // An empty result skips all further handling.
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only status 1 counts as success. Any other status, or a body that does not parse,
            // falls to the else branch, which logs the failure and shows the server message.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_ACCOUNT_CHECK_IS_REGISTER:
                        // Parses the body a second time with the full generic type, because the
                        // first parse did not give data its concrete NetAccountPhoneStatus type.
                        Type type = new TypeToken<RequestResult<NetAccountPhoneStatus>>() {
                        }.getType();
                        RequestResult<NetAccountPhoneStatus> dataPhone = ExConvert.getInstance().getString2Cls(result, type);
                        // When mAuthType matches neither provider string, body stays empty and is
                        // still posted.
                        String body = "";
                        if (dataPhone.data != null) {
                            // A registered phone is bound to the third-party union id right away.
                            // An unregistered phone first has its code verified and then goes on
                            // to set a password and name.
                            if (dataPhone.data.isRegister) {
                                // 2.登录绑定手机号和验证码
                                if (mAuthType.equals("qq")) {
                                    body = SSAccountNet.getInstance().getBodyLoginBindPhoneAndCodeByQQ(mPhone, mCode, mUnionId);
                                }
                                if (mAuthType.equals("wechat")) {
                                    body = SSAccountNet.getInstance().getBodyLoginBindPhoneAndCodeByWeChat(mPhone, mCode, mUnionId);
                                }
                                // Step 2 for a registered phone. The progress dialog stays open
                                // until this bind request completes.
                                requestPostByBody(SSAccountNet.getInstance().getActionLoginBindPhoneAndCode("app/thirdParty/bind/"), body, WHAT_ACCOUNT_LOGIN_BIND_PHONE_AND_CODE, true);
                            } else {
                                // 3.检测绑定手机号和验证码
                                body = SSAccountNet.getInstance().getBodyCheckPhoneCodeByBind(mPhone, mCode);
                                // Step 3 for a new phone. Only the phone and code are sent; the
                                // union id is passed on later to the next screen.
                                requestPostByBody(SSAccountNet.getInstance().getActionCheckPhoneCode("app/check/verificationCode/"), body, WHAT_ACCOUNT_CHECK_PHONE_AND_CODE, true);
                            }
                        } else {
                            dissmisCustomDialog();
                        }
                        break;
                    // A successful SMS request starts the 60-second countdown on the get-code
                    // button.
                    case WHAT_ACCOUNT_GET_CODE:
                        SSToastUtil.getInstance().showGreenOnTop(mActivity, R.string.tip_get_code_success);
                        startTimer();
                        break;
                    // A voice code shows a hint holding the voice number from the app config
                    // instead of starting the countdown.
                    case WHAT_ACCOUNT_GET_VOICE_CODE:
                        mLlTipVoiceCode.setVisibility(View.VISIBLE);
                        mTvTipVoiceCode.setText(SSApplication.getInstance().getAppConfig().voicePhone);
                        break;
                    case WHAT_ACCOUNT_CHECK_PHONE_AND_CODE:
                        dissmisCustomDialog();
                        // Passes the verified phone and code together with all the third-party
                        // profile values to the next step.
                        BindSetPwdAndNameActivity.start(mActivity, mPhone, mCode, mImage, mNickName, mUnionId, mAuthType);
                        break;
                    case WHAT_ACCOUNT_LOGIN_BIND_PHONE_AND_CODE:
                        dissmisCustomDialog();
                        // Turns net.data into NetUserInfo by writing it to JSON with Gson and
                        // parsing it again, because the first parse used the raw RequestResult
                        // class.
                        NetUserInfo userInfo = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetUserInfo.class);
                        if (userInfo != null) {
                            // Logs in with the parsed user and the constant 2, then opens the main
                            // screen.
                            SSApplication.getInstance().login(userInfo, 2);
                            SSApplication.getInstance().startMain(mActivity);
                        } else {
                            SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_login_fail);
                        }
                        break;
                }
            } else {
                // Closes the dialog on every failure path. A null parse is only logged, while a
                // server failure also shows its message to the user.
                dissmisCustomDialog();
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Transport errors close the dialog and show a generic network error, whatever the request
        // code.
        dissmisCustomDialog();
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
    }

    @Override
    public String[] onInitReceive() {
        // Declares no receive actions, so onReceive is left empty.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every click first passes the fast-double-click filter, so a rapid repeat tap is dropped
        // and cannot send a second request.
        if (!SSExtUtil.getInstance().isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.abp_tv_ok:
                    hideSoftInput();
                    showCustomDialog();
                    // Reads both inputs at submit time. check() has already required a non-empty
                    // phone and a code of at least 4 characters, but it does not check the phone's
                    // length here.
                    mPhone = mEtPhone.getText().toString();
                    mCode = mEtCode.getText().toString();
                    // 1.检测用户账户是否注册
                    requestGet(SSAccountNet.getInstance().getActionCheckPhoneStatus("app/mobilePhone/status/<mobilePhone>/", mPhone), WHAT_ACCOUNT_CHECK_IS_REGISTER, true);
                    break;
                case R.id.abp_iv_clear_phone:
                    mEtPhone.setText("");
                    break;
                case R.id.abp_iv_clear_code:
                    mEtCode.setText("");
                    break;
                case R.id.abp_tv_get_code:
                    // The text button always asks for an SMS code.
                    mIsVoiceCode = false;
                    checkPhoneStatus();
                    break;
            }
        }
    }

    //60秒
    private void startTimer() {
        // Greys out and disables the button so no new code can be requested during the countdown.
        mTvGetCode.setEnabled(false);
        mTvGetCode.setBackgroundResource(R.drawable.shape_button_login_bind_get_code_cccccc);
        mHandler.postDelayed(new Runnable() {
            // The remaining seconds live in the Runnable, so each startTimer call gets its own
            // countdown.
            private int mTime = 60;

            @Override
            public void run() {
                // Trace: the first run after 1s drops 60 to 59 and shows "59S". At 60s the count
                // drops from 1 to 0 and shows "0S". The run at 61s hits 0 and restores the
                // button's text, enabled state and colour without posting again.
                if (mTime == 0) {
                    mTvGetCode.setText(R.string.layout_get_code_new);
                    mTvGetCode.setEnabled(true);
                    mTvGetCode.setBackgroundResource(R.drawable.shape_button_login_bind_get_code_f7744a);
                } else {
                    // Decrements before displaying and reposts itself every second on the shared
                    // handler.
                    mTime--;
                    mTvGetCode.setText(mTime + "S");
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    private void checkPhoneStatus() {
        String body = "";
        // Stores the phone in mPhone even when validation fails.
        mPhone = mEtPhone.getText().toString();
        if (ExIs.getInstance().isEmpty(mPhone)) {
            SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_phone_is_not_empty);
        } else if (mPhone.length() < 11) {
            SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_phone_is_not);
        } else {
            body = SSAccountNet.getInstance().getBodyGetPhoneCodeByBind(mPhone);
            // Both endpoints receive the same request body; only the URL and the request code
            // differ.
            if (mIsVoiceCode) {
                requestPostByBody(SSAccountNet.getInstance().getActionGetPhoneVoiceCode("app/voice/verificationCode/"), body, WHAT_ACCOUNT_GET_VOICE_CODE, true);
            } else {
                requestPostByBody(SSAccountNet.getInstance().getActionGetPhoneCode("app/sms/verificationCode/"), body, WHAT_ACCOUNT_GET_CODE, true);
            }
        }
    }

    private void check() {
        // Disables the button first, so any input that fails the test leaves it off.
        mTvNext.setEnabled(false);
        String phone = mEtPhone.getText().toString();
        String code = mEtCode.getText().toString();
        // Needs a non-empty phone and a code of at least 4 characters. For example, "1234" enables
        // Next and "123" does not.
        if (!ExIs.getInstance().isEmpty(phone) && !ExIs.getInstance().isEmpty(code) && code.length() >= 4) {
            mTvNext.setEnabled(true);
        }
    }
}

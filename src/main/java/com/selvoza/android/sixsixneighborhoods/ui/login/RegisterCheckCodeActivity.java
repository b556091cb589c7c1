/*
 * Runs the registration step where the user enters a four-digit SMS code for the phone number
 * passed in the launch bundle. The code is typed into four single-character boxes. startCode
 * leaves only one box focusable at a time: text watchers move focus forward, and delete-key
 * listeners move it back and clear the previous box. When the fourth box gets text and all four
 * are filled, the joined code is posted. Replies arrive in onSuccess or onError tagged with the
 * WHAT_ constants. A 60-tick countdown keeps the resend button disabled, and a successful check
 * opens the password-and-name screen.
 */
package com.selvoza.android.sixsixneighborhoods.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSAccountNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetBabyTreeResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBarWhite;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 功能描述：注册验证码页面
 * <p>
 */
public class RegisterCheckCodeActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {
    public static final String TAG = RegisterCheckCodeActivity.class.getSimpleName();
    /**
     * The extra key is the simple class name followed by "phone", so start() and exInitBundle()
     * must both use this constant.
     */
    public static final String EXTRA_PHONE = TAG + "phone";

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBarWhite mTbTitle;
    @ViewInject(R.id.pub_root)
    private LinearLayout mVRoot;

    @ViewInject(R.id.arcc_tv_phone)
    private TextView mTvPhone;

    @ViewInject(R.id.arcc_et_01)
    private EditText mEtCode01;
    @ViewInject(R.id.arcc_et_02)
    private EditText mEtCode02;
    @ViewInject(R.id.arcc_et_03)
    private EditText mEtCode03;
    @ViewInject(R.id.arcc_et_04)
    private EditText mEtCode04;
    @ViewInject(R.id.arcc_tv_get_code)
    private TextView mTvGetCode;
    @ViewInject(R.id.arcc_tv_tip_voice_code)
    private TextView mTvTipVoiceCode;
    @ViewInject(R.id.arcc_ll_tip_voice_code)
    private LinearLayout mLlTipVoiceCode;

    /**
     * Filled only from the launch intent and stays null without it. mCode is set only once all
     * four boxes hold text, then handed to the next screen.
     */
    private String mPhone;
    private String mCode;

    /**
     * Request codes passed to requestPostByBody and received back as `what` in onInitNet,
     * onSuccess and onError.
     */
    private static final int WHAT_ACCOUNT_GET_CODE = 1;
    private static final int WHAT_ACCOUNT_GET_VOICE_CODE = 2;
    private static final int WHAT_ACCOUNT_CHECK_PHONE_AND_CODE = 3;

    /**
     * Packs the phone number under EXTRA_PHONE, which exInitBundle reads back when the activity is
     * created.
     */
    public static void start(Activity activity, String phone) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE, phone);
        ExActivity.getInstance(activity).start(RegisterCheckCodeActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_register_check_code;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity, which implements both callback interfaces, with the base class
        // before any request is sent.
        initIble(this, this, null);
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent, mPhone stays null, and string concatenation later shows the
            // literal text "null" after the sent-to label.
            mPhone = intent.getStringExtra(EXTRA_PHONE);
        }
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.title_input_code, true);

        // 初始化视图
        mTvPhone.setText(ExAndroid.getInstance(mContext).string(R.string.layout_code_send_ed) + mPhone);
        // 聚焦第一个输入框
        startCode(mEtCode01);
        // 添加监听器
        initCodeListener();
        // 获取验证码
        mTvGetCode.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {
        // Shows the code-sent tip and starts the countdown as soon as the screen opens, so resend
        // is unavailable for the first minute.
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_get_code_success);
        startTimer();
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // All three request codes get the same generated parameter map; any other code returns
        // null.
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_ACCOUNT_GET_CODE:
            case WHAT_ACCOUNT_GET_VOICE_CODE:
            case WHAT_ACCOUNT_CHECK_PHONE_AND_CODE:
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            default:
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // Closes the progress dialog opened before the check request; this runs for every reply,
        // including an empty one.
        dissmisCustomDialog();
        // With an empty result nothing else happens, not even a toast.
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Status 1 is the only success value. A failed parse or any other status falls through
            // to the logging branch below.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_ACCOUNT_GET_CODE:
                        // Resend succeeded, so the countdown restarts with a fresh 60-tick
                        // runnable.
                        SSToastUtil.getInstance().showGreenOnTop(mActivity, R.string.tip_get_code_success);
                        startTimer();
                        break;
                    case WHAT_ACCOUNT_GET_VOICE_CODE:
                        // Reveals the voice-code tip and fills it with the phone number from the
                        // app configuration.
                        mLlTipVoiceCode.setVisibility(View.VISIBLE);
                        mTvTipVoiceCode.setText(SSApplication.getInstance().getAppConfig().voicePhone);
                        break;
                    case WHAT_ACCOUNT_CHECK_PHONE_AND_CODE:
                        // The payload is serialized back to JSON with Gson and parsed again,
                        // turning the loosely typed data of the generic result into the typed
                        // result object.
                        NetBabyTreeResult user = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetBabyTreeResult.class);
                        // Any status other than the exact string "invalidParams", null included,
                        // moves on with the phone, the entered code and the parsed result.
                        if (!"invalidParams".equals(user.status)) {
                            RegisterSetPwdAndNameActivity.start(mActivity, mPhone, mCode, user);
                        } else {
                            dissmisCustomDialog();
                            SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_baby_sys_err);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // A null parse is only logged. A server-side failure also shows the server's
                // message as a toast.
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
        // The same network-error toast appears whichever request failed.
        dissmisCustomDialog();
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
    }

    @Override
    public String[] onInitReceive() {
        // Subscribes to no broadcast actions, which matches the empty onReceive below.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Clicks that fall inside the helper's double-click window are dropped.
        if (!SSExtUtil.getInstance().isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.arcc_et_01:
                case R.id.arcc_et_02:
                case R.id.arcc_et_03:
                case R.id.arcc_et_04:
                    // Tapping any box sends focus to the last filled box, checking box 4, then 3,
                    // then 2, and otherwise box 1, with the caret at the end. Example:
                    // "5","8","","" focuses box 2.
                    if (!ExIs.getInstance().isEmpty(mEtCode04.getText().toString())) {
                        mEtCode04.requestFocus();
                        mEtCode04.setSelection(mEtCode04.getText().toString().length());
                    } else if (!ExIs.getInstance().isEmpty(mEtCode03.getText().toString())) {
                        mEtCode03.requestFocus();
                        mEtCode03.setSelection(mEtCode03.getText().toString().length());
                    } else if (!ExIs.getInstance().isEmpty(mEtCode02.getText().toString())) {
                        mEtCode02.requestFocus();
                        mEtCode02.setSelection(mEtCode02.getText().toString().length());
                    } else {
                        mEtCode01.requestFocus();
                        mEtCode01.setSelection(mEtCode01.getText().toString().length());
                    }
                    // The keyboard is raised explicitly, since the focus juggling in startCode may
                    // not bring it up by itself.
                    showSoftInput();
                    break;
                case R.id.arcc_tv_get_code:
                    // 获取验证码
                    if (!ExIs.getInstance().isEmpty(mPhone)) {
                        // Builds the registration SMS body for mPhone; an empty or null number
                        // sends nothing.
                        String body = SSAccountNet.getInstance().getBodyGetPhoneCodeByRegister(mPhone);
                        requestPostByBody(SSAccountNet.getInstance().getActionGetPhoneCode("app/sms/verificationCode/"), body, WHAT_ACCOUNT_GET_CODE, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wires all four boxes the same way: a click listener for refocusing, a watcher that moves
     * forward, and a key listener that handles delete.
     */
    private void initCodeListener() {
        mEtCode01.setOnClickListener(this);
        mEtCode02.setOnClickListener(this);
        mEtCode03.setOnClickListener(this);
        mEtCode04.setOnClickListener(this);
        mEtCode01.addTextChangedListener(new SSTextWatcher(null) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text marks this box as selected and passes focus to box 2.
                if (s.toString().length() > 0) {
                    mEtCode01.setBackgroundResource(R.drawable.shape_button_login_code_select);
                    startCode(mEtCode02);
                }
            }
        });
        mEtCode01.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // For box 1 the delete key does nothing here. Any other key, while the box has
                // text, repeats the watcher's move to box 2.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (mEtCode01.getText().toString().length() == 0) {

                    }
                } else {
                    if (mEtCode01.getText().toString().length() > 0) {
                        mEtCode01.setBackgroundResource(R.drawable.shape_button_login_code_select);
                        startCode(mEtCode02);
                    }
                }
                // Returning false lets the EditText still handle the key itself, so normal typing
                // and deleting keep working.
                return false;
            }
        });
        mEtCode02.addTextChangedListener(new SSTextWatcher(null) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    mEtCode02.setBackgroundResource(R.drawable.shape_button_login_code_select);
                    startCode(mEtCode03);
                }
            }
        });
        mEtCode02.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete is handled only on press. In an empty box the EditText's own delete has
                // no effect, so this code clears box 1 and moves back to it. Clearing it runs box
                // 1's watcher with empty text, which does not move forward.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && mEtCode02.getText().toString().length() == 0) {
                        mEtCode02.setBackgroundResource(R.drawable.shape_button_login_code_normal);
                        mEtCode01.setText("");
                        startCode(mEtCode01);
                    }
                } else {
                    // Every event other than a delete press lands here, including the delete key's
                    // release. If the box has text, focus moves on to box 3.
                    if (mEtCode02.getText().toString().length() > 0) {
                        mEtCode02.setBackgroundResource(R.drawable.shape_button_login_code_select);
                        startCode(mEtCode03);
                    }
                }
                return false;
            }
        });
        mEtCode03.addTextChangedListener(new SSTextWatcher(null) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    mEtCode03.setBackgroundResource(R.drawable.shape_button_login_code_select);
                    startCode(mEtCode04);
                }
            }
        });
        mEtCode03.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Same backward step as box 2: an empty box 3 clears box 2 and refocuses it.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mEtCode03.getText().toString().length() == 0) {
                        mEtCode03.setBackgroundResource(R.drawable.shape_button_login_code_normal);
                        mEtCode02.setText("");
                        startCode(mEtCode02);
                    }
                } else {
                    // As with box 2, a delete release also reaches this branch and moves forward
                    // when box 3 has text.
                    if (mEtCode03.getText().toString().length() > 0) {
                        mEtCode04.setBackgroundResource(R.drawable.shape_button_login_code_select);
                        startCode(mEtCode04);
                    }
                }
                return false;
            }
        });
        mEtCode04.addTextChangedListener(new SSTextWatcher(null) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submission runs only from box 4's watcher, so filling boxes in any other order
                // does not send until box 4 changes.
                if (s.toString().length() > 0) {
                    String s01 = mEtCode01.getText().toString();
                    String s02 = mEtCode02.getText().toString();
                    String s03 = mEtCode03.getText().toString();
                    String s04 = mEtCode04.getText().toString();
                    if (!ExIs.getInstance().isEmpty(s01) && !ExIs.getInstance().isEmpty(s02)
                            && !ExIs.getInstance().isEmpty(s03) && !ExIs.getInstance().isEmpty(s04)) {
                        // The four digits are joined in box order, for example "1","2","3","4"
                        // gives "1234".
                        mCode = s01 + s02 + s03 + s04;
                        // The dialog stays up until onSuccess or onError dismisses it.
                        showCustomDialog();
                        String body = SSAccountNet.getInstance().getBodyCheckPhoneCodeByRegister(mPhone, mCode);
                        requestPostByBody(SSAccountNet.getInstance().getActionCheckPhoneCode("app/check/verificationCode/"), body, WHAT_ACCOUNT_CHECK_PHONE_AND_CODE, true);
                    }
                }
            }
        });
        mEtCode04.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Box 4 has no forward branch because there is no box after it; an empty box 4
                // clears box 3 and steps back.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mEtCode04.getText().toString().length() == 0) {
                        mEtCode04.setBackgroundResource(R.drawable.shape_button_login_code_normal);
                        mEtCode03.setText("");
                        startCode(mEtCode03);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Disables and greys the resend button, then posts a runnable with its own counter. Ticks come
     * one second apart: the first shows "59S", the sixtieth shows "0S", and the next one sees 0
     * and re-enables the button, about 61 seconds after the start. Each call creates a separate
     * runnable and counter.
     */
    private void startTimer() {
        mTvGetCode.setEnabled(false);
        mTvGetCode.setBackgroundResource(R.drawable.shape_button_login_code_get_cccccc);
        mHandler.postDelayed(new Runnable() {
            // 倒计时
            private int mTime = 60;

            @Override
            public void run() {
                if (mTime == 0) {
                    mTvGetCode.setText(R.string.layout_get_code_new);
                    mTvGetCode.setEnabled(true);
                    mTvGetCode.setBackgroundResource(R.drawable.shape_button_login_code_get_f7744a);
                } else {
                    mTime--;
                    mTvGetCode.setText(mTime + "S");
                    mHandler.postDelayed(this, 1000L);
                }
            }
        }, 1000L);
    }

    /**
     * Makes all four boxes non-focusable first, so the target is the only box that can take focus
     * or touch input. It is then marked selected, which keeps typing strictly one box at a time.
     */
    private void startCode(EditText et) {
        mEtCode01.setFocusable(false);
        mEtCode01.setFocusableInTouchMode(false);
        mEtCode02.setFocusable(false);
        mEtCode02.setFocusableInTouchMode(false);
        mEtCode03.setFocusable(false);
        mEtCode03.setFocusableInTouchMode(false);
        mEtCode04.setFocusable(false);
        mEtCode04.setFocusableInTouchMode(false);
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        et.setBackgroundResource(R.drawable.shape_button_login_code_select);
    }
}

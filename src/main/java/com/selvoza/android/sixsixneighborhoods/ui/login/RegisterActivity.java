/*
 * Runs the first step of registering by phone. The get-code button becomes usable once at least 11
 * characters are typed. A tap first asks the server whether the number is already registered.
 * Responses come back through onSuccess or onError with a request code, which chains two stages:
 * the check, then, only for an unregistered number, a verification-code request that opens the
 * code-check screen. A registered number instead offers a jump to login. mPhone carries the number
 * between stages, while the button's enabled state and a progress dialog hold off repeat requests.
 */
package com.selvoza.android.sixsixneighborhoods.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.listener.SSOnFocusChangeListener;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSAccountNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAccountPhoneStatus;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBarWhite;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import java.lang.reflect.Type;
import java.util.Map;

public class RegisterActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {
    public static final String TAG = RegisterActivity.class.getSimpleName();
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBarWhite mTbTitle;
    @ViewInject(R.id.pub_root)
    private LinearLayout mVRoot;
    @ViewInject(R.id.ar_et_phone)
    private EditText mEtPhone;
    @ViewInject(R.id.ar_tv_get_code)
    private TextView mTvGetCode;
    @ViewInject(R.id.ar_tv_agreement)
    private TextView mTvUserAgreement;
    @ViewInject(R.id.ar_iv_clear_phone)
    private ImageView mIvClearPhone;
    @ViewInject(R.id.ar_rl_phone)
    private RelativeLayout mRlPhone;

    /**
     * Request codes passed with each request and handed back as `what` in onInitNet, onSuccess and
     * onError, where they select the branch to run.
     */
    private static final int WHAT_ACCOUNT_CHECK_IS_REGISTER = 1;
    private static final int WHAT_ACCOUNT_GET_CODE = 2;
    /**
     * Number captured when get-code is tapped and read again before the code request; later used
     * for the login jump and the code-check screen.
     */
    private String mPhone;

    public static void start(Activity act){
        ExActivity.getInstance(act).start(RegisterActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void exInitBundle() {
        initIble(this,this,null);
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.title_register,true);
        mTbTitle.setExt("",false,null);
        // Starts disabled; only check() turns it on once the text is long enough.
        mTvGetCode.setEnabled(false);
        mTvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线
        mTvUserAgreement.getPaint().setAntiAlias(true);//抗锯齿
        mTvUserAgreement.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mIvClearPhone.setOnClickListener(this);

        // Every edit re-runs check(), so the button tracks the current text.
        mEtPhone.addTextChangedListener(new SSTextWatcher(mIvClearPhone){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                check();
            }
        });
        // Swaps the phone row's border drawable between its selected and normal shapes as focus
        // moves.
        mEtPhone.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearPhone){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    mRlPhone.setBackgroundResource(R.drawable.shape_button_login_select_border);
                }else{
                    mRlPhone.setBackgroundResource(R.drawable.shape_button_login_normal_border);
                }
            }
        });
    }

    @Override
    protected void exInitAfter() {

    }

    /**
     * 网络参数
     */
    @Override
    public Map<String, String> onInitNet(int what) {
        // Both request codes share the same generated parameters; any other code returns null.
        Map<String, String> map = null;
        switch (what) {
            case WHAT_ACCOUNT_CHECK_IS_REGISTER://手机号是否注册
            case WHAT_ACCOUNT_GET_CODE://获取到验证码
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            default:


        }
        return map;
    }

    /**
     *  网络回调
     */
    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty body closes the progress dialog and re-enables the button; no message is shown.
        if (ExIs.getInstance().isEmpty(result)) {
            mTvGetCode.setEnabled(true);
            dissmisCustomDialog();
        } else {
            // First parsed without a data type just to read result.status; 1 means success, and
            // the typed parse is done later only where the data is needed.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (null != net && net.result.status == 1) {
                switch (what) {
                    case WHAT_ACCOUNT_CHECK_IS_REGISTER: //判断手机号是否已注册
                        dissmisCustomDialog();
                        // An anonymous TypeToken subclass keeps the generic argument, which plain
                        // RequestResult.class would lose to erasure, so data is parsed as
                        // NetAccountPhoneStatus.
                        Type phoneType = new TypeToken<RequestResult<NetAccountPhoneStatus>>() {
                        }.getType();
                        RequestResult<NetAccountPhoneStatus> dataPhone = ExConvert.getInstance().getString2Cls(result,phoneType);
                        // With no data the dialog is already closed and nothing else happens.
                        if (dataPhone.data != null) {
                            if (dataPhone.data.isRegister) {//已经注册
                                // Only the right-hand button acts, opening login with the number
                                // kept in mPhone; the left one just closes the dialog.
                                SSGenerateDialog.getInstance().showOperation(mActivity, R.string.tip_phone_register_ed,
                                        R.string.layout_cannel, R.string.layout_go_login, new SSDialogCallback() {
                                            @Override
                                            public void onClick(int code, Object obj) {
                                                if (code == SSDialogCallback.DIALOG_RIGHT) {
                                                    //转至登录页
                                                    WXLoginActivity.start(mActivity,mPhone,1);
                                                }
                                            }
                                        });
                            } else {
                                // The dialog was closed at the start of this branch, so it is
                                // shown again for the second request.
                                showCustomDialog();
                                //跳转验证码校验
                                mPhone = mEtPhone.getText().toString();

                                // Disabled until the code response or an error arrives, so no
                                // second code request can start meanwhile.
                                mTvGetCode.setEnabled(false);
                                String body = SSAccountNet.getInstance().getBodyGetPhoneCodeByRegister(mPhone);
                                // Sent with WHAT_ACCOUNT_GET_CODE, so its reply lands in the
                                // branch below.
                                requestPostByBody(SSAccountNet.getInstance().getActionGetPhoneCode("app/sms/verificationCode/"),
                                        body,WHAT_ACCOUNT_GET_CODE,true);
                            }
                        }

                        break;
                    case WHAT_ACCOUNT_GET_CODE://获取验证码成功
                        // Re-enabled before leaving, so the user can ask again after coming back
                        // to this screen.
                        dissmisCustomDialog();
                        mTvGetCode.setEnabled(true);
                        RegisterCheckCodeActivity.start(mActivity,mPhone);
                        break;



                }
            } else {
                // An unparsable body is only logged; the dialog is still closed below, and the
                // button keeps its current state.
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    // The server's message is shown for any failed status, whichever request it
                    // came from.
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                    switch (what) {
                        case WHAT_ACCOUNT_CHECK_IS_REGISTER:
                            if (net.result.status == 0) {

                            }
                            break;
                        case WHAT_ACCOUNT_GET_CODE:
                            // Undoes the disable done just before the code request was posted.
                            mTvGetCode.setEnabled(true);
                            break;
                        default:
                            SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                            break;

                    }
                }
                // Runs after either failure path so the progress dialog never stays open.
                dissmisCustomDialog();
            }
        }
    }

    /**
     * 连接异常
     */
    @Override
    public void onError(int what, int statusCode, String errorMessage, String userDef) {
        // Resets the button and dialog whichever request failed, then shows a generic network
        // error toast.
        mTvGetCode.setEnabled(true);
        dissmisCustomDialog();
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + errorMessage + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity,R.string.tip_net_error);
    }

    /**
     * 接受service消息
     */
    @Override
    public String[] onInitReceive() {
        // An empty array subscribes to no messages, so onReceive below has nothing to handle.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped; get-code passes a second
        // fast-click check as well.
        if (!SSExtUtil.getInstance().isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ar_iv_clear_phone:
                    // Clearing the text fires the watcher, so check() disables the button again.
                    mEtPhone.setText("");
                    break;
                case R.id.ar_tv_get_code:
                    if(!Utility.isFastClick()){
                        //判断手机号是否被注册
                        showCustomDialog(false);
                        hideSoftInput();
                        mPhone = mEtPhone.getText().toString();
                        // The number fills the path template; the reply returns as
                        // WHAT_ACCOUNT_CHECK_IS_REGISTER.
                        requestGet(SSAccountNet.getInstance().getActionCheckPhoneStatus("app/mobilePhone/status/<mobilePhone>/", mPhone),
                                WHAT_ACCOUNT_CHECK_IS_REGISTER,true);
                    }
                    break;
                case R.id.ar_tv_agreement://查看用户协议
                    hideSoftInput();
                    // Opens the agreement page bundled in the app's assets.
                    WebActivity.start(mActivity, "file:///android_asset/xieyi.html", WebActivity.TYPE_URL, "");
                    break;
            }
        }
    }

    //检测注册按钮状态
    private void check() {
        // Disabled first, then enabled only for non-empty text of length 11 or more. Ten
        // characters stay disabled, while 11 or more enable it. Length counts every character, not
        // only digits.
        mTvGetCode.setEnabled(false);
        String phone = mEtPhone.getText().toString();
        if (!ExIs.getInstance().isEmpty(phone) && phone.length() >= 11) {
            mTvGetCode.setEnabled(true);
        }
    }
}

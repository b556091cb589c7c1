/*
 * Login screen that signs in with phone and password, or through QQ or WeChat authorization. Phone
 * login posts straight to the server. The QQ path gets an openId in the QQ SDK callback. The
 * WeChat path arrives in onResp by way of onNewIntent, and exchanges the code for a token and a
 * profile with two Volley requests. Both third-party paths end in loginByThird. It stores the id,
 * nickname, avatar and type before posting, because onSuccess needs them to open BindPhoneActivity
 * when the server returns no token. A successful login gives the user info to SSApplication, opens
 * the main screen and finishes this activity.
 */
package com.selvoza.android.sixsixneighborhoods.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.core.utils.ExVolley;
import com.torsano.lib.ext.volley.Response;
import com.torsano.lib.ext.volley.VolleyError;
import com.torsano.lib.ext.volley.request.StringRequest;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.core.SSContants;
import com.selvoza.android.sixsixneighborhoods.lib.AuthTencent;
import com.selvoza.android.sixsixneighborhoods.lib.AuthWeiXin;
import com.selvoza.android.sixsixneighborhoods.lib.entry.AuthTencentAccess;
import com.selvoza.android.sixsixneighborhoods.lib.entry.AuthTencentUserInfo;
import com.selvoza.android.sixsixneighborhoods.lib.entry.AuthWeiXinAccess;
import com.selvoza.android.sixsixneighborhoods.lib.entry.AuthWeiXinUserInfo;
import com.selvoza.android.sixsixneighborhoods.listener.SSOnFocusChangeListener;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSAccountNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.login.BindPhoneActivity;
import com.selvoza.android.sixsixneighborhoods.ui.login.ForgotPwdPhoneActivity;
import com.selvoza.android.sixsixneighborhoods.ui.login.RegisterActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBarWhite;

import java.util.Map;

/**
 * 登录：手机号 + 密码，或QQ / 微信授权后登录（未绑定手机号时转绑定页面）
 */
public class WXLoginActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener, IWXAPIEventHandler {

    public static final String TAG = WXLoginActivity.class.getSimpleName();

    /**
     * The extra keys start with the simple class name, so the phone key is "WXLoginActivityphone".
     */
    public static final String EXTRA_PHONE = TAG + "phone";
    public static final String EXTRA_TYPE = TAG + "type";

    /** 第三方类型（与BindPhoneActivity一致） */
    private static final String AUTH_TYPE_QQ = "qq";
    private static final String AUTH_TYPE_WECHAT = "wechat";

    /** 网络标识 */
    private static final int WHAT_ACCOUNT_LOGIN = 1;
    /**
     * These are passed to requestPostByBody as the request id and come back as what in onInitNet,
     * onSuccess and onError. That is how the two replies are told apart.
     */
    private static final int WHAT_ACCOUNT_LOGIN_THIRD = 2;

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBarWhite mTbTitle;
    @ViewInject(R.id.pub_root)
    private LinearLayout mVRoot;
    @ViewInject(R.id.awl_rl_phone)
    private RelativeLayout mRlPhone;
    @ViewInject(R.id.awl_et_phone)
    private EditText mEtPhone;
    @ViewInject(R.id.awl_iv_clear_phone)
    private ImageView mIvClearPhone;
    @ViewInject(R.id.awl_rl_pwd)
    private RelativeLayout mRlPwd;
    @ViewInject(R.id.awl_et_pwd)
    private EditText mEtPwd;
    @ViewInject(R.id.awl_iv_clear_pwd)
    private ImageView mIvClearPwd;
    @ViewInject(R.id.awl_tv_login)
    private TextView mTvLogin;
    @ViewInject(R.id.awl_tv_register)
    private TextView mTvRegister;
    @ViewInject(R.id.awl_tv_forgot_pwd)
    private TextView mTvForgotPwd;
    @ViewInject(R.id.awl_tv_qq)
    private TextView mTvQQ;
    @ViewInject(R.id.awl_tv_wechat)
    private TextView mTvWeChat;

    /**
     * Holds the phone from the intent, or the saved "user_phone" preference when the intent has
     * none. It is used to prefill the phone field, and login() overwrites it with the trimmed
     * input.
     */
    private String mPhone;
    private int mType;

    /** 第三方授权得到的信息，未绑定手机号时交给BindPhoneActivity */
    private String mThirdId;
    private String mThirdNickName;
    private String mThirdImage;
    private String mThirdType;

    /**
     * 启动登录页面
     */
    public static void start(Activity activity, int type) {
        // A null phone makes exInitBundle fall back to the saved phone.
        start(activity, null, type);
    }

    /**
     * 启动登录页面，并填入手机号
     */
    public static void start(Activity activity, String phone, int type) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE, phone);
        bundle.putInt(EXTRA_TYPE, type);
        ExActivity.getInstance(activity).start(WXLoginActivity.class, bundle);
    }

    /**
     * 找回密码后回到登录页面（关闭其上的找回密码页面）
     */
    public static void startOfForgotPwd(Activity activity, String phone) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE, phone);
        // Type is always 1 here. When an existing instance receives this intent, onNewIntent sees
        // EXTRA_TYPE, refills the phone and clears the password.
        bundle.putInt(EXTRA_TYPE, 1);
        ExActivity.getInstance(activity).startClearTop(WXLoginActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_wx_login;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity as the network and receive handler, since it implements both
        // interfaces.
        initIble(this, this, null);

        Intent intent = getIntent();
        mPhone = intent.getStringExtra(EXTRA_PHONE);
        // A missing type defaults to 1.
        mType = intent.getIntExtra(EXTRA_TYPE, 1);
        // 没有传入手机号时使用上次登录的手机号
        if (ExIs.getInstance().isEmpty(mPhone)) {
            mPhone = ExPerference.getInstance(this).getString("user_phone");
        }
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle("登录", true);
        mTbTitle.setExt("", false, null);

        mTvLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvForgotPwd.setOnClickListener(this);
        mTvQQ.setOnClickListener(this);
        mTvWeChat.setOnClickListener(this);
        mIvClearPhone.setOnClickListener(this);
        mIvClearPwd.setOnClickListener(this);

        // Each watcher is given the clear icon of its field.
        mEtPhone.addTextChangedListener(new SSTextWatcher(mIvClearPhone));
        mEtPwd.addTextChangedListener(new SSTextWatcher(mIvClearPwd));
        mEtPhone.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearPhone) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // super runs first so the base listener keeps its handling of the clear icon it
                // was given. Then the row border switches between the selected and normal
                // drawables.
                super.onFocusChange(v, hasFocus);
                mRlPhone.setBackgroundResource(hasFocus ? R.drawable.shape_button_login_select_border
                        : R.drawable.shape_button_login_normal_border);
            }
        });
        mEtPwd.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearPwd) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                mRlPwd.setBackgroundResource(hasFocus ? R.drawable.shape_button_login_select_border
                        : R.drawable.shape_button_login_normal_border);
            }
        });

        if (!ExIs.getInstance().isEmpty(mPhone)) {
            mEtPhone.setText(mPhone);
        }
    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, not the one that launched the
        // activity.
        setIntent(intent);
        // Only intents from the start methods carry EXTRA_TYPE. Any other new intent is treated as
        // a WeChat callback, and it is forwarded only when AuthWeiXin already holds an API object.
        // The reply then reaches onResp.
        if (intent.hasExtra(EXTRA_TYPE)) {
            // 找回密码后回到本页面：填入手机号，重新输入密码
            mPhone = intent.getStringExtra(EXTRA_PHONE);
            mType = intent.getIntExtra(EXTRA_TYPE, 1);
            // A null phone becomes empty text. The password is cleared, so the new password has to
            // be typed.
            mEtPhone.setText(mPhone == null ? "" : mPhone);
            mEtPwd.setText("");
        } else if (AuthWeiXin.getInstance(this).getIWXAPI() != null) {
            // 微信授权结果
            AuthWeiXin.getInstance(this).handleIntent(intent, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to AuthTencent without checking the request code, so the listener set
        // up in loginByQQ can receive its result.
        super.onActivityResult(requestCode, resultCode, data);
        // QQ授权结果
        AuthTencent.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every click, the clear icons included, is dropped when isFastDoubleClick reports a quick
        // repeat.
        if (SSExtUtil.getInstance().isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.awl_iv_clear_phone:
                mEtPhone.setText("");
                break;
            case R.id.awl_iv_clear_pwd:
                mEtPwd.setText("");
                break;
            case R.id.awl_tv_login:
                login();
                break;
            case R.id.awl_tv_register:
                RegisterActivity.start(mActivity);
                break;
            case R.id.awl_tv_forgot_pwd:
                // The trimmed phone is passed so the password recovery screen can be prefilled.
                ForgotPwdPhoneActivity.start(mActivity, mEtPhone.getText().toString().trim());
                break;
            case R.id.awl_tv_qq:
                loginByQQ();
                break;
            case R.id.awl_tv_wechat:
                loginByWeChat();
                break;
        }
    }

    /**
     * 手机号 + 密码登录
     */
    private void login() {
        // The phone is trimmed but the password is not, so spaces count toward the password's
        // length.
        String phone = mEtPhone.getText().toString().trim();
        String pwd = mEtPwd.getText().toString();
        if (ExIs.getInstance().isEmpty(phone)) {
            SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_phone_is_not_empty);
            return;
        }
        // The phone must be exactly 11 characters after trimming. A 10-digit entry stops here with
        // the tip_phone_is_not message.
        if (phone.length() != 11) {
            SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_phone_is_not);
            return;
        }
        if (ExIs.getInstance().isEmpty(pwd)) {
            SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_pwd_is_not_empty);
            return;
        }
        // A password of fewer than 6 characters stops here: "12345" is rejected and "123456"
        // passes.
        if (pwd.length() < 6) {
            SSToastUtil.getInstance().showRedOnTop(mActivity, R.string.tip_pwd_is_not_6);
            return;
        }
        hideSoftInput();
        // The dialog opened here is dismissed in onSuccess or onError, whichever reply arrives.
        showCustomDialog(false);
        mPhone = phone;
        requestPostByBody(SSAccountNet.getInstance().getActionLogin("users/appLogin/"),
                SSAccountNet.getInstance().getBodyLogin(phone, pwd), WHAT_ACCOUNT_LOGIN, true);
    }

    /**
     * 第三方授权成功后登录
     */
    private void loginByThird(String id, String nickName, String image, String authType) {
        // An empty id, such as a WeChat login where both unionid sources were empty, ends with a
        // failure toast and no request.
        if (ExIs.getInstance().isEmpty(id)) {
            SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_login_fail);
            return;
        }
        // These are saved before the request because onSuccess reads them when the server reports
        // no bound phone.
        mThirdId = id;
        mThirdNickName = nickName;
        mThirdImage = image;
        mThirdType = authType;
        showCustomDialog(false);
        requestPostByBody(SSAccountNet.getInstance().getActionLoginThird("app/thirdParty/login/"),
                SSAccountNet.getInstance().getBodyLoginThird(id), WHAT_ACCOUNT_LOGIN_THIRD, true);
    }

    ///////////////////////////////// QQ /////////////////////////////////

    private void loginByQQ() {
        // init runs on every tap, before login is called.
        AuthTencent.getInstance(this).init(SSContants.Global.AUTH_TENCENT_APPID);
        AuthTencent.getInstance(this).login(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // 1.授权成功，取openId，再取QQ昵称与头像
                final AuthTencentAccess access = response == null ? null
                        : ExConvert.getInstance().getString2Cls(response.toString(), AuthTencentAccess.class);
                // access is null when the response is null or cannot be parsed into
                // AuthTencentAccess. Either case, or an empty openId, ends in a failure toast.
                if (access == null || ExIs.getInstance().isEmpty(access.openId)) {
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_login_fail);
                    return;
                }
                // Whether the profile request succeeds, fails or is cancelled, loginByThird still
                // runs with the openId. When there is no profile, the nickname and avatar are
                // empty strings.
                AuthTencent.getInstance(mActivity).getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object info) {
                        AuthTencentUserInfo userInfo = info == null ? null
                                : ExConvert.getInstance().getString2Cls(info.toString(), AuthTencentUserInfo.class);
                        loginByThird(access.openId, userInfo == null ? "" : userInfo.nickname,
                                userInfo == null ? "" : userInfo.figureurl_qq_2, AUTH_TYPE_QQ);
                    }

                    @Override
                    public void onError(UiError uiError) {
                        loginByThird(access.openId, "", "", AUTH_TYPE_QQ);
                    }

                    @Override
                    public void onCancel() {
                        loginByThird(access.openId, "", "", AUTH_TYPE_QQ);
                    }
                });
            }

            @Override
            public void onError(UiError uiError) {
                ExLog.getInstance().e(TAG + " ====> QQ auth error:" + (uiError == null ? "" : uiError.errorMessage));
                SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_login_fail);
            }

            @Override
            public void onCancel() {
                SSToastUtil.getInstance().showBlackOnTop(mActivity, "已取消QQ登录");
            }
        });
    }

    ///////////////////////////////// 微信 /////////////////////////////////

    private void loginByWeChat() {
        // init with the app id runs before getIWXAPI is checked for an installed client.
        AuthWeiXin.getInstance(this).init(SSContants.Global.AUTH_WEIXIN_APPID);
        if (!AuthWeiXin.getInstance(this).getIWXAPI().isWXAppInstalled()) {
            SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.wechat_client_inavailable);
            return;
        }
        // login() only sends the request. The result comes later through onNewIntent to onResp.
        AuthWeiXin.getInstance(this).login();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 微信授权结果：用code换取access_token与unionid，再取微信昵称与头像
     */
    @Override
    public void onResp(BaseResp resp) {
        // A null resp fails the first test and, because it is null, gets the generic failure
        // toast. A user cancel gets its own toast, and any other error code or response type gets
        // the generic failure.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                SSToastUtil.getInstance().showBlackOnTop(mActivity, "已取消微信登录");
            } else {
                SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_login_fail);
            }
            return;
        }
        String url = AuthWeiXin.getInstance(this).getWeiXinTokenUrl(((SendAuth.Resp) resp).code);
        // The dialog opened here is dismissed on every path below: a bad token reply, the profile
        // reply, a profile error and a token request error.
        showCustomDialog(false);
        ExVolley.getInstance(mContext).add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final AuthWeiXinAccess access = ExConvert.getInstance().getString2Cls(response, AuthWeiXinAccess.class);
                if (access == null || ExIs.getInstance().isEmpty(access.openId)) {
                    dissmisCustomDialog();
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_login_fail);
                    return;
                }
                // The profile URL is built from the access token and openId of the token reply.
                String userUrl = ExString.getInstance().getGenerateUrl(AuthWeiXin.ACTION_GET_USER_INFO,
                        AuthWeiXin.getInstance(mActivity).getUser(access.accessToken, access.openId));
                ExVolley.getInstance(mContext).add(new StringRequest(userUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String info) {
                        dissmisCustomDialog();
                        AuthWeiXinUserInfo userInfo = ExConvert.getInstance().getString2Cls(info, AuthWeiXinUserInfo.class);
                        // The profile's unionid is preferred, and the one from the token reply is
                        // used when the profile has none. loginByThird then opens its own dialog.
                        String unionId = userInfo != null && !ExIs.getInstance().isEmpty(userInfo.unionid)
                                ? userInfo.unionid : access.unionid;
                        loginByThird(unionId, userInfo == null ? "" : userInfo.nickname,
                                userInfo == null ? "" : userInfo.headimgurl, AUTH_TYPE_WECHAT);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dissmisCustomDialog();
                        // If the profile request fails, login continues with the token reply's
                        // unionid and no nickname or avatar. An empty unionid is rejected in
                        // loginByThird.
                        loginByThird(access.unionid, "", "", AUTH_TYPE_WECHAT);
                    }
                }));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dissmisCustomDialog();
                // A failed token request shows the network error and does not try to log in.
                SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
            }
        }));
    }

    ///////////////////////////////// 网络 /////////////////////////////////

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        switch (what) {
            case WHAT_ACCOUNT_LOGIN:
            case WHAT_ACCOUNT_LOGIN_THIRD:
                // Both login requests get the same extra parameters. Any other request id gets
                // null.
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        dissmisCustomDialog();
        // An empty reply only closes the dialog and shows no message.
        if (ExIs.getInstance().isEmpty(result)) return;

        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        // Any status other than 1 counts as failure. A parse failure shows the generic tip, and
        // otherwise the server's message is shown.
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_login_fail);
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
            }
            return;
        }

        // The envelope is parsed by its raw class, so data has no NetUserInfo type. It is written
        // back to JSON with Gson and parsed again as NetUserInfo.
        NetUserInfo userInfo = net.data == null ? null
                : ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetUserInfo.class);
        switch (what) {
            case WHAT_ACCOUNT_LOGIN:
                // The phone path passes 1 to SSApplication.login and the third-party path passes
                // 2. If login returns false, the failure toast is shown and the screen stays open.
                if (userInfo != null && SSApplication.getInstance().login(userInfo, 1)) {
                    SSApplication.getInstance().startMain(mActivity);
                    finish();
                } else {
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_login_fail);
                }
                break;
            case WHAT_ACCOUNT_LOGIN_THIRD:
                // A non-empty token means the third-party account already has a phone and can log
                // in. Without a token, BindPhoneActivity opens with the image, nickname, id and
                // type saved in loginByThird, and this screen stays open.
                if (userInfo != null && !ExIs.getInstance().isEmpty(userInfo.token)) {
                    // 已绑定手机号：直接登录
                    if (SSApplication.getInstance().login(userInfo, 2)) {
                        SSApplication.getInstance().startMain(mActivity);
                        finish();
                    } else {
                        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_login_fail);
                    }
                } else {
                    // 未绑定：去绑定手机号
                    BindPhoneActivity.start(mActivity, mThirdImage, mThirdNickName, mThirdId, mThirdType);
                }
                break;
        }
    }

    @Override
    public void onError(int what, int statusCode, String errorMessage, String userDef) {
        // Both login requests end here on a network failure: the dialog closes and a network error
        // tip is shown.
        dissmisCustomDialog();
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + errorMessage + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
    }

    @Override
    public String[] onInitReceive() {
        // The empty action list matches onReceive, which does nothing.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }
}

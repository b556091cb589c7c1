/*
 * Collects a nickname and password for a phone number already verified earlier in registration,
 * submits them as a sign-up, and on success logs the user in and opens the main screen. `start`
 * packs the phone, code and babyStatus details into extras, and `exInitBundle` reads them back.
 * `exInitView` wires the inputs and may prefill the nickname from babyNickName. The Next click
 * posts the sign-up request, and `onSuccess` dispatches on the request code, optionally chaining a
 * second request that joins an invited community. Request codes tie each call to its parameter
 * building in `onInitNet` and its result handling in `onSuccess`.
 */
package com.selvoza.android.sixsixneighborhoods.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.listener.SSOnFocusChangeListener;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSAccountNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetBabyTreeResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommunity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBarWhite;

import java.util.Map;

/**
 * 设置密码
 * <p>
 * 描述 注册
 */
public class RegisterSetPwdAndNameActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {
    /**
     * Request codes passed to the request helpers and handed back to `onInitNet`, `onSuccess` and
     * `onError` to pick the branch for each call.
     */
    private static final int WHAT_ACCOUNT_SET_PWD_AND_NICKNAME = 0x01; // 设置登录密码&昵称

    private static final int WHAT_DO_USER_SET_COMMUNITY = 0x02; // 设置邀请的社区

    private static final int WHAT_ACCOUNT_GET_REGISTER_USERINFO = 0x03;

    public static final String TAG = RegisterSetPwdAndNameActivity.class.getSimpleName();
    /**
     * Extra keys are prefixed with TAG so they stay distinct from other activities' extras placed
     * in the same Intent.
     */
    public static final String EXTRA_PHONE = TAG + "phone";
    public static final String EXTRA_CODE = TAG + "code";
    public static final String EXTRA_USER_STATUS = TAG + "EXTRA_USER_STATUS";//宝宝树用户状态
    public static final String EXTRA_USER_NICKNAME = TAG + "EXTRA_USER_NICKNAME";//宝宝树昵称
    public static final String EXTRA_USER_ENCUSERID = TAG + "EXTRA_USER_ENCUSERID"; //宝宝树用户 enc_user_id

    @ViewInject(R.id.pub_root)
    private LinearLayout mVRoot;

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBarWhite mTbTitle;

    @ViewInject(R.id.span_rl_nickname)
    private RelativeLayout mRlNickName;
    @ViewInject(R.id.span_rl_pwd)
    private RelativeLayout mRlPwd;

    @ViewInject(R.id.span_et_nickname)
    private EditText mEtNickName;

    @ViewInject(R.id.span_et_pwd)
    private EditText mEtPwd;

    @ViewInject(R.id.span_iv_clear_nickname)
    private ImageView mIvClearNickName;

    @ViewInject(R.id.span_iv_clear_pwd)
    private ImageView mIvClearPwd;

    @ViewInject(R.id.span_tv_next)
    private TextView mTvNext;

    private String mPhone;
    private String mNickName;
    private String mPwd;

    private String mCode;

    /**
     * Filled from the extras written by `start`; the nickname and enc_user_id stay null when the
     * lookup result carried no data.
     */
    private String babyStatus;
    private String babyNickName;
    private String babyEncUserId;


    @Override
    protected int exInitLayout() {
        return R.layout.activity_register_set_pwd_and_name;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity, which implements both the network and receive interfaces, as the
        // handler for the base class's requests and receivers.
        initIble(this, this, null);

        Intent intent = getIntent();
        // Each missing extra leaves its field null, which later makes `babyTreeNickOperate` fall
        // into its error-dialog branch for a null status.
        if (intent != null) {
            mPhone = intent.getStringExtra(EXTRA_PHONE);
            mCode = intent.getStringExtra(EXTRA_CODE);
            babyEncUserId = intent.getStringExtra(EXTRA_USER_ENCUSERID);
            babyNickName = intent.getStringExtra(EXTRA_USER_NICKNAME);
            babyStatus = intent.getStringExtra(EXTRA_USER_STATUS);

        }
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.nickname_and_pwd, true);

        mTvNext.setOnClickListener(this);

        mIvClearNickName.setOnClickListener(this);
        mIvClearPwd.setOnClickListener(this);

        // Next stays disabled until `check` sees both fields non-empty.
        mTvNext.setEnabled(false);


        // Runs before the text watchers are attached, so a prefilled nickname does not trigger
        // `check`; the button still waits for a password to be typed.
        babyTreeNickOperate();

        // Each watcher is given its clear icon so the shared base class can manage it, then
        // re-runs `check` on every edit of either field.
        mEtNickName.addTextChangedListener(new SSTextWatcher(mIvClearNickName) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                check();
            }
        });

        mEtPwd.addTextChangedListener(new SSTextWatcher(mIvClearPwd) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                check();
            }
        });

        // Swaps the row border between selected and normal drawables as focus moves, after the
        // base listener handles the clear icon.
        mEtNickName.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearNickName) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    mRlNickName.setBackgroundResource(R.drawable.shape_button_login_select_border);
                } else {
                    mRlNickName.setBackgroundResource(R.drawable.shape_button_login_normal_border);
                }
            }
        });

        mEtPwd.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearPwd) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    mRlPwd.setBackgroundResource(R.drawable.shape_button_login_select_border);
                } else {
                    mRlPwd.setBackgroundResource(R.drawable.shape_button_login_normal_border);
                }
            }
        });
    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> params = null;
        switch (what) {
            case WHAT_ACCOUNT_SET_PWD_AND_NICKNAME:
                params = SSGenerateNet.getInstance().generateParamExt(null);
                break;

            case WHAT_DO_USER_SET_COMMUNITY:
                params = SSGenerateNet.getInstance().generateParamExt(null);
                // Only the community request adds invite=group, marking the join as coming from an
                // invitation.
                params.put("invite", "group");
                break;

            case WHAT_ACCOUNT_GET_REGISTER_USERINFO:
                params = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {

        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        // An empty body is ignored silently, with no toast shown.
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);

            // Only status 1 counts as success; anything else falls to the logging and toast branch
            // below.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_ACCOUNT_SET_PWD_AND_NICKNAME: {
                        // `net.data` was parsed without a concrete type, so it is serialised back
                        // to JSON with Gson and parsed again into the target class.
                        NetUserInfo user = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetUserInfo.class);
                        if (user != null) {

                            // Login has to happen before the dialog, because the community request
                            // below reads the token from the admin user it sets up.
                            SSApplication.getInstance().login(user, 1);

                            // 有邀请的社区时询问是否加入
                            if (!ExIs.getInstance().isEmpty(user.groupInvite.groupCommunityId)) {
                                // The right button is labelled yes, so DIALOG_RIGHT means the user
                                // accepted the invitation; any other button goes straight to the
                                // main screen without joining.
                                SSGenerateDialog.getInstance().showOperation(this, user.groupInvite.groupMsg,
                                        getString(R.string.no), getString(R.string.yes), new SSDialogCallback() {
                                            @Override
                                            public void onClick(int code, Object obj) {
                                                if (code == SSDialogCallback.DIALOG_RIGHT) {
                                                    requestGet(SSUserNet.getInstance().getActionUserDoSetCommunity(
                                                            "users/setUserCommunityNew/<communityId>/<token>/",
                                                            user.groupInvite.groupCommunityId, SSApplication.getInstance().getAdminUser().token),
                                                            WHAT_DO_USER_SET_COMMUNITY, true);
                                                } else {
                                                    SSApplication.getInstance().startMain(mActivity);
                                                }
                                            }
                                        });
                            } else {
                                SSApplication.getInstance().startMain(mActivity);
                            }
                        } else {
                            SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_login_fail);
                        }
                    }

                    break;

                    case WHAT_DO_USER_SET_COMMUNITY:
                        // 设置用户所属社区
                        NetCommunity community = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetCommunity.class);
                        // A success with no community or an empty objId does nothing here, so the
                        // user stays on this screen.
                        if (community != null && !ExIs.getInstance().isEmpty(community.objId)) {
                            SSApplication.getInstance().getAdminUser().userInfo.community = community;
                            // After the chosen community is stored on the logged-in user,
                            // communityWay is set to 1 and the record is saved to the database
                            // before opening the main page.
                            SSApplication.getInstance().getAdminUser().userInfo.communityWay = 1;
                            SSApplication.getInstance().saveUserInfoToDB();
                            MainActivity.start(this); // 进入主页
                        }
                        break;
                }
            } else {
                // A body that cannot be parsed is only logged; a server-side failure also shows
                // the server's message to the user.
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
            }
        }
    }


    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        // Every failed request, whatever its code, shows the same generic network-error toast.
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
    }

    @Override
    public String[] onInitReceive() {
        // An empty array means this screen listens for no broadcast actions.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // Clicks that come too soon after the previous one are dropped, so the sign-up request
        // cannot be posted twice by a double tap.
        if (!SSExtUtil.getInstance().isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.span_iv_clear_pwd:
                    mEtPwd.setText("");
                    break;

                case R.id.span_iv_clear_nickname:
                    mEtNickName.setText("");
                    break;

                case R.id.span_tv_next:

                    // Hides the keyboard before validating, so the top toast is not hidden behind
                    // it.
                    hideSoftInput();

                    mPwd = mEtPwd.getText().toString();
                    mNickName = mEtNickName.getText().toString();

                    // Length is the only password rule checked on the client; for example "abc12"
                    // has 5 characters and shows the red toast without sending any request.
                    if (mPwd.length() < 6) {
                        SSToastUtil.getInstance().showRedOnTop(this, R.string.tip_pwd_is_not_6);
                        return;
                    }

                    // The body carries the phone from the extras, the entered password and
                    // nickname, and babyEncUserId, which may be null.
                    String bodySetPwdAndNickName = SSAccountNet.getInstance()
                            .getBodySetPwdAndNickNameByRegister(mPhone, mPwd, mNickName, babyEncUserId);
                    requestPostByBody(SSAccountNet.getInstance().getActionSetPwdAndNickName("app/signUp/"),
                            bodySetPwdAndNickName, WHAT_ACCOUNT_SET_PWD_AND_NICKNAME, true);

                    break;
            }
        }
    }

    private void check() {
        // Disables first and re-enables only when both trimmed-free strings are non-empty, so a
        // single character in each field is enough to enable Next.
        mTvNext.setEnabled(false);
        String registerName = mEtNickName.getText().toString();
        String registerPwd = mEtPwd.getText().toString();
        if (!ExIs.getInstance().isEmpty(registerName) && !ExIs.getInstance().isEmpty(registerPwd)) {
            mTvNext.setEnabled(true);
        }
    }

    /**
     * 是否显示宝宝树的昵称 及提示
     */
    private void babyTreeNickOperate() {
        // "success" prefills the nickname and shows an informational dialog, and "non_register"
        // shows nothing. Any other value, including null, shows a dialog asking the user to go
        // back and verify again, but it does not block the form.
        String status = babyStatus;
        if ("success".equals(status)) {
            mEtNickName.setText(babyNickName);
            new AlertDialog.Builder(this)
                    .setTitle("请设置密码")
                    .setMessage("千里眼小6观测到你是宝宝树用户，宝宝树昵称可直接使用哦。")
                    .setPositiveButton("确定", null)
                    .show();
        } else if ("non_register".equals(status)) {
            // 未注册用户，无需提示
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("系统异常，请返回上一步重新验证注册")
                    .setPositiveButton("确定", null)
                    .show();
        }
    }

    /**
     * @param registerPhone 手机号
     * @param registerCode  验证码
     */
    public static void start(Activity mActivity, String registerPhone, String registerCode, NetBabyTreeResult registerUserBabyTreeInfo) {
        // `registerUserBabyTreeInfo` is dereferenced for its status. When its data is null, the
        // nickname and enc_user_id extras are left out and read back as null.
        Bundle params = new Bundle();
        params.putString(RegisterSetPwdAndNameActivity.EXTRA_PHONE, registerPhone);
        params.putString(RegisterSetPwdAndNameActivity.EXTRA_CODE, registerCode);
        params.putString(RegisterSetPwdAndNameActivity.EXTRA_USER_STATUS, registerUserBabyTreeInfo.status);
        if (registerUserBabyTreeInfo.data != null) {
            params.putString(RegisterSetPwdAndNameActivity.EXTRA_USER_NICKNAME, registerUserBabyTreeInfo.data.nickname);
            params.putString(RegisterSetPwdAndNameActivity.EXTRA_USER_ENCUSERID, registerUserBabyTreeInfo.data.enc_user_id);
        }
        ExActivity.getInstance(mActivity).start(RegisterSetPwdAndNameActivity.class, params);
    }

}

/*
 * Collects a password and nickname for a phone number bound to a WeChat or QQ login, submits them
 * as a sign-up, then logs the returned user in. The start method packs the caller's values into
 * extras, and exInitBundle reads them back. Text watchers and check keep the Next button enabled
 * only while both fields hold text. The onClick method checks the password length and posts the
 * sign-up. The onSuccess method logs the user in and may show a group invite; accepting it sends a
 * second request whose success stores the community and opens MainActivity.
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
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.listener.SSOnFocusChangeListener;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSAccountNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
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
 * Acts as its own network callback, receive callback and click listener, so every request's
 * params, results and errors come back to the methods below, told apart by the WHAT_ codes.
 */
public class BindSetPwdAndNameActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {
    /**
     * Puts each argument into a Bundle under the matching EXTRA_ key and opens this activity with
     * it; exInitBundle reads the same keys back.
     */
    public static void start(Activity activity, String phone, String code, String image, String nickName,
                             String unionId, String authType) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE, phone);
        bundle.putString(EXTRA_CODE, code);
        bundle.putString(EXTRA_USER_IMAGE, image);
        bundle.putString(EXTRA_USER_NICKNAME, nickName);
        bundle.putString(EXTRA_USER_UNIONID, unionId);
        bundle.putString(EXTRA_USER_AUTH_TYPE, authType);
        ExActivity.getInstance(activity).start(BindSetPwdAndNameActivity.class, bundle);
    }

    /**
     * Serves as a log prefix and as the prefix of every extra key, so EXTRA_PHONE is
     * "BindSetPwdAndNameActivityphone".
     */
    public static final String TAG = BindSetPwdAndNameActivity.class.getSimpleName();

    public static final String EXTRA_PHONE = TAG + "phone";
    public static final String EXTRA_CODE = TAG + "code";
    public static final String EXTRA_USER_IMAGE = TAG + "image";
    public static final String EXTRA_USER_NICKNAME = TAG + "nickname";
    public static final String EXTRA_USER_UNIONID = TAG + "unionid";
    public static final String EXTRA_USER_AUTH_TYPE = TAG + "auth_type";

    /**
     * Request codes passed with each request and handed back to onInitNet, onSuccess and onError
     * to tell the three requests apart.
     */
    private static final int WHAT_ACCOUNT_SET_PWD_AND_NICKNAME = 1;
    private static final int WHAT_DO_USER_SET_COMMUNITY = 2;
    private static final int WHAT_ACCOUNT_GET_REGISTER_USERINFO = 3;

    /**
     * Filled from the intent extras; mNickName is overwritten with the typed nickname on submit,
     * and mPwd is only set on submit.
     */
    private String mPhone;
    private String mCode;
    private String mImage;
    private String mNickName;
    private String mUnionId;
    private String mAuthType;
    private String mPwd;

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBarWhite mTbTitle;
    @ViewInject(R.id.pub_root)
    private LinearLayout mVRoot;
    @ViewInject(R.id.span_rl_pwd)
    private RelativeLayout mRlPwd;
    @ViewInject(R.id.span_rl_nickname)
    private RelativeLayout mRlNickName;
    @ViewInject(R.id.span_iv_clear_pwd)
    private ImageView mIvClearPwd;
    @ViewInject(R.id.span_iv_clear_nickname)
    private ImageView mIvClearNickName;
    @ViewInject(R.id.span_tv_next)
    private TextView mTvNext;
    @ViewInject(R.id.span_et_pwd)
    private EditText mEtPwd;
    @ViewInject(R.id.span_et_nickname)
    private EditText mEtNickName;

    @Override
    protected int exInitLayout() {
        return R.layout.activity_bind_set_pwd_and_name;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity twice, once for each callback interface it implements, before the
        // extras are read.
        initIble(this, this, null);
        Intent intent = getIntent();
        // Without an intent, every extra field stays null.
        if (intent != null) {
            mPhone = intent.getStringExtra(EXTRA_PHONE);
            mCode = intent.getStringExtra(EXTRA_CODE);
            mNickName = intent.getStringExtra(EXTRA_USER_NICKNAME);
            mImage = intent.getStringExtra(EXTRA_USER_IMAGE);
            mUnionId = intent.getStringExtra(EXTRA_USER_UNIONID);
            mAuthType = intent.getStringExtra(EXTRA_USER_AUTH_TYPE);
        }
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.nickname_and_pwd, true);
        mTvNext.setOnClickListener(this);
        mIvClearNickName.setOnClickListener(this);
        mIvClearPwd.setOnClickListener(this);

        // Starts disabled; check turns it on once both fields hold text.
        mTvNext.setEnabled(false);
        // Calls the base watcher first, which is given the clear icon, and then re-evaluates the
        // Next button on every edit.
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

        // Swaps the nickname row's border between the selected and normal shapes as focus moves.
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
        // Prefills the nickname handed over from the third-party login; setText fires the watcher
        // above, so check runs too.
        if (!ExIs.getInstance().isEmpty(mNickName)) {
            mEtNickName.setText(mNickName);
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Each of the three codes starts from generateParamExt(null), and only the community
        // request adds invite=group; any other code returns null.
        Map<String, String> mapParam = null;
        switch (what) {
            case WHAT_ACCOUNT_SET_PWD_AND_NICKNAME:
                mapParam = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            case WHAT_DO_USER_SET_COMMUNITY:
                mapParam = SSGenerateNet.getInstance().generateParamExt(null);
                mapParam.put("invite", "group");
                break;
            case WHAT_ACCOUNT_GET_REGISTER_USERINFO:
                mapParam = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return mapParam;

    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        switch (what) {
            case WHAT_ACCOUNT_SET_PWD_AND_NICKNAME:
                // Closes the sign-up progress dialog before the result is parsed, so it also
                // closes on an empty or failed result.
                dissmisCustomDialog();
                break;
        }

        if (!ExIs.getInstance().isEmpty(result)) {
            // Parses the envelope first; a status of 1 is the only value treated as success.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_ACCOUNT_SET_PWD_AND_NICKNAME:
                        // Turns the untyped data back into JSON with Gson so it can be parsed
                        // again as a NetUserInfo.
                        String str = new Gson().toJson(net.data);
                        final NetUserInfo userInfo = ExConvert.getInstance().getString2Cls(str, NetUserInfo.class);
                        if (userInfo != null) {
                            // Logs in before the invite check, so the admin user's token used by
                            // the community request below is already set.
                            SSApplication.getInstance().login(userInfo, 2);
                            // When the invite has a community id, shows its message with no/yes
                            // buttons; without one, goes straight to the main screen.
                            if (!ExIs.getInstance().isEmpty(userInfo.groupInvite.groupCommunityId)) {
                                SSGenerateDialog.getInstance().showOperation(this, userInfo.groupInvite.groupMsg, getString(R.string.no), getString(R.string.yes), new SSDialogCallback() {

                                    @Override
                                    public void onClick(int code, Object obj) {
                                        // Only the right-hand (yes) button sends the community
                                        // request; the other button goes to the main screen.
                                        if (code == DIALOG_RIGHT) {
                                            // Sends a GET for the invited community, built from
                                            // the path template, the invite's community id and the
                                            // logged-in user's token; its answer arrives as
                                            // WHAT_DO_USER_SET_COMMUNITY.
                                            requestGet(SSUserNet.getInstance().getActionUserDoSetCommunity("users/setUserCommunityNew/<communityId>/<token>/", userInfo.groupInvite.groupCommunityId, SSApplication.getInstance().getAdminUser().token), WHAT_DO_USER_SET_COMMUNITY, true);
                                        } else {
                                            SSApplication.getInstance().startMain(mActivity);
                                        }
                                    }
                                });
                            } else {
                                SSApplication.getInstance().startMain(mActivity);
                            }
                        } else {
                            SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_login_fail);
                        }
                        break;
                    case WHAT_DO_USER_SET_COMMUNITY:
                        // Accepts the community only when its objId is non-empty; otherwise
                        // nothing happens and the screen stays open.
                        NetCommunity communityResult = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetCommunity.class);
                        if (communityResult != null && !ExIs.getInstance().isEmpty(communityResult.objId)) {
                            // Updates the cached user's community, sets communityWay to 1, saves
                            // the user to the database and then opens MainActivity.
                            SSApplication.getInstance().getAdminUser().userInfo.community = communityResult;
                            SSApplication.getInstance().getAdminUser().userInfo.communityWay = 1;
                            SSApplication.getInstance().saveUserInfoToDB();
                            MainActivity.start(this);
                        }
                        break;
                }
            } else {
                // A null envelope is only logged; a non-1 status is logged and its server message
                // is shown to the user.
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
        // Every request code gets the same generic network error toast here.
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
    }

    @Override
    public String[] onInitReceive() {
        // Subscribes to no broadcasts, so onReceive below has nothing to handle.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // Clicks that isFastDoubleClick reports as too fast are ignored entirely.
        if (!SSExtUtil.getInstance().isFastDoubleClick()) {
            // Stays empty unless the auth type below is "wechat" or "qq".
            String body = "";
            switch (v.getId()) {
                case R.id.span_iv_clear_pwd:
                    mEtPwd.setText("");
                    break;
                case R.id.span_iv_clear_nickname:
                    mEtNickName.setText("");
                    break;
                case R.id.span_tv_next:
                    hideSoftInput();
                    // Reads both fields at submit time rather than from the watchers.
                    mPwd = mEtPwd.getText().toString();
                    mNickName = mEtNickName.getText().toString();

                    // Rejects short passwords before any request; "abc12" has 5 characters, so it
                    // shows the red toast and returns. No upper limit is checked here.
                    if (mPwd.length() < 6) {
                        SSToastUtil.getInstance().showRedOnTop(this, R.string.tip_pwd_is_not_6);
                        return;
                    }

                    // Picks the body builder by auth type; both take the same phone, password,
                    // nickname, image and union id.
                    if (mAuthType.equals("wechat"))
                        body = SSAccountNet.getInstance().getBodySetPwdAndNickNameByBindOfWeChat(mPhone, mPwd, mNickName, mImage, mUnionId);
                    if (mAuthType.equals("qq"))
                        body = SSAccountNet.getInstance().getBodySetPwdAndNickNameByBindOfQQ(mPhone, mPwd, mNickName, mImage, mUnionId);

                    // Posts the body to the "app/signUp/" action; the reply arrives in onSuccess
                    // as WHAT_ACCOUNT_SET_PWD_AND_NICKNAME.
                    requestPostByBody(SSAccountNet.getInstance().getActionSetPwdAndNickName("app/signUp/"), body, WHAT_ACCOUNT_SET_PWD_AND_NICKNAME, true);
                    break;
            }
        }

    }

    /**
     * Disables Next first, then enables it only when both fields are non-empty, so clearing either
     * one turns it off again.
     */
    private void check() {
        mTvNext.setEnabled(false);
        String nickName = mEtNickName.getText().toString();
        String password = mEtPwd.getText().toString();
        if (!ExIs.getInstance().isEmpty(nickName)
                && !ExIs.getInstance().isEmpty(password)) {
            mTvNext.setEnabled(true);
        }
    }

}

/*
 * Submits a special authentication code and, once the server accepts it, records the new
 * verification state and returns to the main screen. The commit button is turned on only while the
 * input has text, and a tap is ignored when Utility.isFastClick reports a fast click. specialAuth
 * shows a progress dialog and posts the code, and onSuccess or onError close it again. On success
 * the app-wide user info is updated and saved, an earlier selection screen is told to finish, the
 * stored and broadcast verification status become 1, the community card dialog is suppressed and
 * MainActivity is started.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSCommunityCardDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 特殊认证
 */
public class SpecialVAuthActivity extends SSBaseActivity implements ExNetIble, View.OnClickListener {
    private static final String TAG = SpecialVAuthActivity.class.getSimpleName();

    /**
     * Extra key built from TAG, so it does not clash with keys used by other screens.
     */
    public final static String EXTRA_START_TYPE = TAG + "start_type";

    public static void start(Activity mActivity, int type) {
        Bundle bn = new Bundle();
        bn.putInt(EXTRA_START_TYPE, type);
        ExActivity.getInstance(mActivity).start(SpecialVAuthActivity.class, bn);
    }

    @ViewInject(R.id.asa_title_bar)
    private SSTittleBar mTitleBar;

    @ViewInject(R.id.asa_et_special_auth_code)
    private EditText mAuthCodeInput;

    @ViewInject(R.id.asa_tv_commit_btn)
    private View mCommitBtn;

    //认证类型
    private int mStartType;

    private static final int WHAT_SPECIAL_AUTH = 1;

    @Override
    protected int exInitLayout() {
        return R.layout.activity_special_auth_layout;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, null, null);
        // Defaults to 1 when the extra is missing.
        mStartType = getIntent().getIntExtra(EXTRA_START_TYPE, 1);
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.special_auth_code_hint, true);

        mCommitBtn.setOnClickListener(this);
        mAuthCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editable length drives the button, so clearing the field disables it again.
                if (s.length() > 0) {
                    mCommitBtn.setEnabled(true);
                } else {
                    mCommitBtn.setEnabled(false);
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
            case WHAT_SPECIAL_AUTH:
                params = SSGenerateNet.getInstance().generateParamExt();
                break;
            default:
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (ExIs.getInstance().isEmpty(result)) {
            dissmisCustomDialog();
            return;
        }
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        // Any status other than 1, or a body that cannot be parsed, shows the server message when
        // one exists and keeps the user on this screen to try again.
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status +
                        "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
            }
            dissmisCustomDialog();
            return;
        }
        switch (what) {
            case WHAT_SPECIAL_AUTH:
                dissmisCustomDialog();
                NetUserInfo userInfo = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data),
                        NetUserInfo.class);
                if (userInfo != null) {
                    // Only vStatus and auth are copied into the cached user; the other fields are
                    // kept, then the whole record is saved to the database.
                    SSApplication.getInstance().getAdminUser().userInfo.vStatus = userInfo.vStatus;
                    SSApplication.getInstance().getAdminUser().userInfo.auth = userInfo.auth;
                    SSApplication.getInstance().saveUserInfoToDB();
                }
                SSToastUtil.getInstance().showGreenOnTop(this, R.string.v_commit_success);
                // Tells VCommitSelectActivity, through its broadcast, to finish, so it does not
                // remain behind the main screen.
                VCommitSelectActivity.sendBroadcastOfFinish(this, "finish");
                // Status 1 is written both to the validation helper and to the broadcast that
                // FragmentUserMain receives, so both see the same verified state.
                SSAuthValidateUtil.getInstance().setVAuthStatus(1);
                FragmentUserMain.sendBroadcastVStatusChanged(mContext, 1);
                // Sets the noShow flag on the shared card dialog instance before the main screen
                // starts.
                SSCommunityCardDialog.getInstance().noShow = true;
                MainActivity.start(this);
                break;
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String s) {
        switch (what) {
            case WHAT_SPECIAL_AUTH:
                dissmisCustomDialog();
                SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asa_tv_commit_btn:
                // Utility.isFastClick screens out quick repeat taps, which would otherwise send
                // the same code more than once.
                if (!Utility.isFastClick()) {
                    final String authCode = mAuthCodeInput.getText().toString();
                    specialAuth(authCode);
                }
                break;
        }
    }

    private void specialAuth(String authCode) {
        // The dialog is closed on success, on a non-1 status, on an empty response body and on
        // a network error.
        showCustomDialog();
        // The request body is built from the entered code with an empty second argument, and the
        // token goes into the URL template.
        final String jsonBody = SSUserNet.getInstance().getNeighborCode(authCode, "");
        String result = SSUserNet.getInstance().getMyAuthenticateUserByPromotionCode("users/authenticateUserByPromotionCode/<token>/",
                SSApplication.getInstance().getAdminUser().userInfo.token);
        requestPostByBody(result, jsonBody, WHAT_SPECIAL_AUTH, true);
    }

}

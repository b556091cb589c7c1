/*
 * Lets the signed-in user change their password. Each of the three fields gets a clear icon,
 * together with a text watcher and a focus listener bound to that icon. Pressing the button shows
 * a progress dialog, then runs changePassword, which checks all three entries with
 * StringUtils.passwordValidate and checks that the two new entries match. Only then is a PUT sent
 * with request code WHAT_USER_CHANGE_PASSWORD. On a response with status 1, the success text goes
 * to MySettingActivity.sendBroadcastShowToast and the screen closes. A server failure or a network
 * error shows the message as a toast, and the dialog is dismissed on every outcome.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.listener.SSOnFocusChangeListener;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble,
        ExReceiveIble {
    public static final String TAG = ChangePasswordActivity.class.getSimpleName();
    /**
     * Request code passed to requestPutByBody and matched in onInitNet, onSuccess and onError.
     */
    public static final int WHAT_USER_CHANGE_PASSWORD = 1;

    @ViewInject(R.id.change_password_title)
    private SSTittleBar mChangePasswordTitle;// 标题栏

    @ViewInject(R.id.fmu_et_origin_password)
    private EditText mEtOriginPassword;// 原密码

    @ViewInject(R.id.fmu_et_new_password)
    private EditText mEtNewPassword;// 新密码

    @ViewInject(R.id.fmu_et_again_new_password)
    private EditText mEtAgainNewPassword;// 再次新密码

    @ViewInject(R.id.fmu_btn_change_password)
    private TextView mBtnChangePassword;// 更改密码

    @ViewInject(R.id.afp_iv_clear_old)
    private ImageView mIvClearOld;

    @ViewInject(R.id.afp_iv_clear_new)
    private ImageView mIvClearNew;

    @ViewInject(R.id.afp_iv_clear_new_two)
    private ImageView mIvClearNewTow;

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(ChangePasswordActivity.class);
    }


    @Override
    protected int exInitLayout() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity for both network and receive callbacks. onInitReceive returns an
        // empty array, so no broadcast action is actually subscribed.
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        super.exInitView();
        mChangePasswordTitle.setTitle(getString(R.string.change_password), true);
        mChangePasswordTitle.getBack();

        mIvClearOld.setOnClickListener(this);
        mIvClearNew.setOnClickListener(this);
        mIvClearNewTow.setOnClickListener(this);

        mBtnChangePassword.setOnClickListener(this);

        // Each field's watcher and focus listener is given that field's own clear icon, so every
        // icon follows only its own field.
        mEtOriginPassword.addTextChangedListener(new SSTextWatcher(mIvClearOld));
        mEtNewPassword.addTextChangedListener(new SSTextWatcher(mIvClearNew));
        mEtAgainNewPassword.addTextChangedListener(new SSTextWatcher(mIvClearNewTow));

        mEtOriginPassword.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearOld));
        mEtNewPassword.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearNew));
        mEtAgainNewPassword
                .setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearNewTow));
    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_USER_CHANGE_PASSWORD:
                // The change-password request uses the shared base parameters from SSGenerateNet.
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // Dismissed at the start so the dialog closes even if the result is empty or fails to
        // parse.
        dissmisCustomDialog();
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult
                    .class);
            // Only status 1 counts as success. Otherwise the server message is shown as a toast
            // and the screen stays open for another try.
            if (net == null || net.result.status != 1) {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(
                            TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net
                                    .result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(ChangePasswordActivity.this,
                            net.result.message);
                    dissmisCustomDialog();
                }
                return;
            }
            switch (what) {
                case WHAT_USER_CHANGE_PASSWORD:
                    dissmisCustomDialog();
                    // On success the confirmation text goes to MySettingActivity's broadcast
                    // helper and this screen finishes right after.
                    MySettingActivity.sendBroadcastShowToast(mActivity, getString(R.string
                            .change_password_ok));
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        switch (what) {
            case WHAT_USER_CHANGE_PASSWORD:
                // Network failure: closes the dialog and shows the error message, leaving all
                // typed values in place.
                dissmisCustomDialog();
                SSToastUtil.getInstance().showBlackOnTop(ChangePasswordActivity.this, message);
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.afp_iv_clear_old:
                // Passing null empties the field, which fires that field's SSTextWatcher with the
                // new empty text.
                mEtOriginPassword.setText(null);
                break;
            case R.id.afp_iv_clear_new:
                mEtNewPassword.setText(null);
                break;
            case R.id.afp_iv_clear_new_two:
                mEtAgainNewPassword.setText(null);
                break;
            case R.id.fmu_btn_change_password:
                // The dialog is shown before validation, and every failing check in changePassword
                // dismisses it. On the valid path it stays up until onSuccess or onError.
                showCustomDialog();
                changePassword();
                break;

        }
    }

    /**
     * 密码校验
     */
    private void changePassword() {
        // The three fields are checked in order, and the first one that fails passwordValidate
        // shows the same input error and stops. Old, new and repeated entries all face the same
        // rule.
        if (!StringUtils.passwordValidate(mEtOriginPassword.getText().toString())) {
            SSToastUtil.getInstance().showRedOnTop(ChangePasswordActivity.this,
                    getString(R.string.change_password_input));
            dissmisCustomDialog();
            return;
        }
        if (!StringUtils.passwordValidate(mEtNewPassword.getText().toString())) {
            SSToastUtil.getInstance().showRedOnTop(ChangePasswordActivity.this,
                    getString(R.string.change_password_input));
            dissmisCustomDialog();
            return;
        }
        if (!StringUtils.passwordValidate((mEtAgainNewPassword.getText().toString()))) {
            SSToastUtil.getInstance().showRedOnTop(ChangePasswordActivity.this,
                    getString(R.string.change_password_input));
            dissmisCustomDialog();
            return;
        }
        // Compared only after all three pass validation. For example, "abc123" and "abc124" show
        // the no-match toast, and no request is sent.
        if (!mEtAgainNewPassword.getText().toString().equals(mEtNewPassword.getText().toString())) {
            dissmisCustomDialog();
            SSToastUtil.getInstance().showRedOnTop(ChangePasswordActivity.this,
                    getString(R.string.change_password_no_match));
        } else {
            getUserChangePassword();
        }

    }

    /**
     * 更改密码
     */
    private void getUserChangePassword() {
        // The request body is built from the old and new passwords. The URL fills the <token> and
        // <userName> placeholders with userInfo.token and userInfo.objId.
        String urlData = SSUserNet.getInstance().getUserPassword(mEtOriginPassword.getText()
                .toString(), mEtNewPassword.getText().toString());
        String urlNew = SSUserNet.getInstance().getUserChangePassword(
                "users/changePassword/<token>/<userName>/",
                SSApplication.getInstance().getAdminUser().userInfo.token,
                SSApplication.getInstance().getAdminUser().userInfo.objId);
        // Sent as a PUT with the body above, and the result arrives in onSuccess or onError under
        // WHAT_USER_CHANGE_PASSWORD.
        requestPutByBody(urlNew, urlData,
                WHAT_USER_CHANGE_PASSWORD, true);
    }

}

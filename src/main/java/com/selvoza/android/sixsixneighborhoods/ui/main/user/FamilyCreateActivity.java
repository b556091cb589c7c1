/*
 * Creates a new family group with one GET request when the create button is tapped, then opens the
 * member screen for the returned group and closes itself. A progress dialog shown before the
 * request is dismissed on a refused reply or a network error; on success the activity finishes
 * instead. The request code ties the request to its callbacks.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.view.View;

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
import com.selvoza.android.sixsixneighborhoods.net.entry.NetFamilyGroup;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加家庭界面
 */
public class FamilyCreateActivity extends SSBaseActivity implements ExNetIble, View.OnClickListener {

    /**
     * Request code passed to requestGet and matched in onInitNet, onSuccess and onError.
     */
    private static final int WHAT_MSG_CREATE_GROUP = 0;//创建家庭

    @ViewInject(R.id.tb_title_bar)
    private SSTittleBar mTitleBar;
    @ViewInject(R.id.iv_create_btn)
    private View mCreateBtn;//创建按钮

    private static final String TAG = FamilyCreateActivity.class.getSimpleName();

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(FamilyCreateActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_create_family;
    }

    @Override
    protected void exInitBundle() {
        // initIble receives this activity as its ExNetIble before any request is made.
        initIble(this, null, null);
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.create_family_group, true);
        mCreateBtn.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_create_btn:
                // The dialog is shown before the request is sent and is dismissed in the failure
                // and error callbacks.
                showCustomDialog();
                requestGet(SSUserNet.getInstance().getActionCommon("group/newFamily/<token>/", SSApplication.getInstance().getAdminUser().token), WHAT_MSG_CREATE_GROUP, true);
                break;
            case R.id.pub_tv_ext:
                finish();
                break;
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        switch (what) {
            case WHAT_MSG_CREATE_GROUP:
                // The only request code here gets the generateParamExt map; any other code gets
                // null.
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // A status of 1 takes the success branch; anything else, or a failed parse, takes the
            // else branch.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_MSG_CREATE_GROUP:
                        // net.data was parsed without a concrete type, so it is written back to
                        // JSON and parsed again as NetFamilyGroup. The new group's objId opens the
                        // member screen, and finish removes this screen from the back stack.
                        NetFamilyGroup familyGroup = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetFamilyGroup.class);
                        FamilyMemberActivity.start(this, familyGroup.objId);
                        finish();
                        break;
                }
            } else {
                // A failed parse is only logged, while a server refusal also toasts its message.
                // Both paths dismiss the dialog so the user can try again.
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
                dissmisCustomDialog();
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // A network error on the create request dismisses the dialog and shows the generic error
        // toast.
        switch (what) {
            case WHAT_MSG_CREATE_GROUP:
                dissmisCustomDialog();
                SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
                break;
        }
    }
}

/*
 * Loads the community founder state for the signed-in user and shows one of three outcomes: a
 * dialog that closes the screen, an invitation and application panel, or a panel describing the
 * current founder. The choice depends on the flag, invite and status fields of the NetFounder
 * parsed from the info response, which is kept in mFounder for later taps and for the apply
 * response. mLoadingView covers the screen from setup until the info request succeeds, and turns
 * into a retry view when it fails. Tapping the apply button posts a role application and, on
 * success, switches the panel to the invitation progress state.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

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
import com.selvoza.android.sixsixneighborhoods.net.entry.NetFounder;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;

import java.util.Map;

/**
 * 创始人内容
 * 
 */
public class FounderActivity extends SSBaseActivity implements ExNetIble, View.OnClickListener {

    /**
     * Used as the prefix of every log line written by the response handlers.
     */
    private static final String TAG = FounderActivity.class.getSimpleName();

    @ViewInject(R.id.tb_title_bar)
    private SSTittleBar mTitleBar;

    /**
     * Shown in its loading state during setup; its error view carries the retry listener that
     * setRefresh attaches.
     */
    @ViewInject(R.id.rl_loading_view)
    private SSRefreshLayout mLoadingView;

    @ViewInject(R.id.ll_founder_container)
    private View mFounderContainer;

    /**
     * Holds the invitation and apply controls below; the info response shows either it or
     * mFounderContainer.
     */
    @ViewInject(R.id.sv_founder_apply_container)
    private View mApplyContainer;

    // ================ 创始人受邀的容器 ================//
    @ViewInject(R.id.tv_invite_btn)
    private View mInviteBtn;
    @ViewInject(R.id.iv_btn_apply_founder)
    private View mApplyBtn;

    /**
     * Displays mFounder.count whenever the invitation progress state is shown.
     */
    @ViewInject(R.id.tv_invite_num)
    private TextView mInviteNum;
    @ViewInject(R.id.ll_invite_progress_container)
    private View mProgressContainer;
    @ViewInject(R.id.v_line_flow)
    private View mLineFlow;

    // =============== 创始人的容器 =================//
    // 创始人的头像
    @ViewInject(R.id.iv_user_head_icon)
    private CircleImageView mUserHeadIcon;
    // 创始人的昵称
    @ViewInject(R.id.iv_user_nick_name)
    private TextView mNickNameView;
    // 创始人的说明文字
    @ViewInject(R.id.tv_user_founder_text)
    private TextView mFounderText;
    // 邀请按钮
    @ViewInject(R.id.tv_user_invite_btn)
    private View mUserInviteBtn;

    /**
     * Null until a successful info response is parsed; the avatar tap checks it for null, and the
     * apply success branch reads its count.
     */
    private NetFounder mFounder;

    /**
     * No extras are passed; the info request builds its parameters in onInitNet.
     */
    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(FounderActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_founder;
    }

    @Override
    protected void exInitBundle() {
        // Only the network callback role is registered, with null in the other two slots, and the
        // class implements ExNetIble but not ExReceiveIble.
        initIble(this, null, null);
        mTitleBar.setTitle(R.string.comm_founder, true);
    }

    @Override
    protected void exInitView() {
        // All four clickable views route to onClick; whether the invite or apply button is visible
        // is decided later by the info response.
        super.exInitView();
        // 默认邀请按钮是隐藏的，之后在接口中判断是否显示
        mInviteBtn.setOnClickListener(this);

        // 默认申请按钮是显示的
        mApplyBtn.setOnClickListener(this);

        // 被邀请人的发出邀请
        mUserInviteBtn.setOnClickListener(this);

        // 点击头像进入到详情页面
        mUserHeadIcon.setOnClickListener(this);

        // Loading is shown first and stays until onSuccess hides it or a failure replaces it with
        // the error view.
        setRefresh(true, false, false);

        // 获取数据
        requestGet("app/communityFounder/", WHAT_GET_FOUNDER_INFO, true);

    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }

    /**
     * Both request codes get the token parameter set from generateParamExtToken; other codes
     * return null.
     */
    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        switch (what) {
        case WHAT_GET_FOUNDER_INFO:
        case WHAT_GET_FOUNDER_APPLY:
            // 获取创始人的参数
            map = SSGenerateNet.getInstance().generateParamExtToken();
            break;
        }
        return map;
    }

    @Override
    protected void exMessage(int what, Message msg) {
        super.exMessage(what, msg);
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty body counts as a failure only for the info request, handled by the final else
        // branch.
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only status 1 counts as success. Other statuses show the server message, and a
            // failed info request switches to the error view.
            if (net != null && net.result.status == 1) {
                switch (what) {
                case WHAT_GET_FOUNDER_INFO:

                    // 获取了创始人的内容，进行显示内容的调整
                    mFounder = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetFounder.class);
                    if (mFounder != null) {
                        // flag 1 shows a dialog naming mFounder.user.nickName, and pressing its
                        // button finishes the activity; the loading view is still hidden below as
                        // in the other branches.
                        if (mFounder.flag == 1) {
                            // 是创始人，并且已经通过，就弹框提示，点击确定回到之前的页面
                            new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("有事可以联系" + mFounder.user.nickName + "大使哦~")
                                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            finish();
                                        }
                                    }).show();
                        } else if (mFounder.flag == 0) {
                            // 不是创始人，根据当前的状态判断显示的内容
                            if (mFounder.invite) {
                                // 显示受邀的容器，并且显示受邀的内容
                                mApplyContainer.setVisibility(View.VISIBLE);
                                // 隐藏创始人的内容
                                mFounderContainer.setVisibility(View.GONE);

                                // status 0 shows the invite button, the progress row and the
                                // count; for example count 3 sets mInviteNum to "3". Any other
                                // status shows the apply button and hides the progress row and
                                // line.
                                if (mFounder.status == 0) {

                                    // 已经发出邀请，但是还没有审批通过
                                    mInviteBtn.setVisibility(View.VISIBLE);
                                    // 申请的按钮隐藏
                                    mApplyBtn.setVisibility(View.GONE);
                                    mInviteNum.setText(String.valueOf(mFounder.count));
                                    mProgressContainer.setVisibility(View.VISIBLE);
                                    mLineFlow.setVisibility(View.VISIBLE);
                                } else {
                                    // 隐藏下面线条图标
                                    mLineFlow.setVisibility(View.GONE);
                                    // 还没有发出邀请，就显示申请的按钮
                                    mApplyBtn.setVisibility(View.VISIBLE);
                                    mInviteBtn.setVisibility(View.GONE);
                                    // 非创始人，不显示进度条
                                    mProgressContainer.setVisibility(View.GONE);
                                }
                                
                            } else {
                                // 没有人邀请，不是创始人，用于进行申请的容器隐藏，创始人的内容显示
                                mApplyContainer.setVisibility(View.GONE);
                                // 获取创始人的内容
                                if (mFounder.user != null) {
                                    // 有创始人才显示
                                    mFounderContainer.setVisibility(View.VISIBLE);
                                    // 设置创始人的头像和姓名
                                    
                                    if (!ExIs.getInstance().isEmpty(mFounder.user.images)) 
                                        SSImageUtil.getInstance().displayImageUserByOptions(mFounder.user.images.get(0).imageURL, mUserHeadIcon);
                                    // The nickname fills both this label and the founder_text
                                    // string resource, which is rendered through Html.fromHtml;
                                    // without a founder user neither is set.
                                    mNickNameView.setText(mFounder.user.nickName);
                                    // 设置创始人的说明文字
                                    mFounderText.setText(Html.fromHtml(getString(R.string.founder_text, mFounder.user.nickName)));
                                }
                            }
                        } else if (mFounder.flag == 2){
                            // 是创始人申请，但是审批未通过
                            if (mFounder.invite) {
                                // 显示受邀的容器，并且显示受邀的内容
                                mApplyContainer.setVisibility(View.VISIBLE);
                                // 隐藏创始人的内容
                                mFounderContainer.setVisibility(View.GONE);

                                // Same status split as in the flag 0 branch: status 0 shows the
                                // invitation progress, anything else the apply button.
                                if (mFounder.status == 0) {

                                    // 已经发出邀请，但是还没有审批通过
                                    mInviteBtn.setVisibility(View.VISIBLE);
                                    // 申请的按钮隐藏
                                    mApplyBtn.setVisibility(View.GONE);
                                    mInviteNum.setText(String.valueOf(mFounder.count));
                                    mProgressContainer.setVisibility(View.VISIBLE);
                                    mLineFlow.setVisibility(View.VISIBLE);
                                } else {
                                    // 隐藏下面线条图标
                                    mLineFlow.setVisibility(View.GONE);
                                    // 还没有发出邀请，就显示申请的按钮
                                    mApplyBtn.setVisibility(View.VISIBLE);
                                    mInviteBtn.setVisibility(View.GONE);
                                    // 非创始人，不显示进度条
                                    mProgressContainer.setVisibility(View.GONE);
                                }
                                
                            } else {
                                // 没有人邀请，不是创始人，用于进行申请的容器隐藏，创始人的内容显示
                                mApplyContainer.setVisibility(View.GONE);
                                // 获取创始人的内容
                                if (mFounder.user != null) {
                                    // 有创始人才显示
                                    mFounderContainer.setVisibility(View.VISIBLE);
                                    // 设置创始人的头像和姓名
                                    if (!ExIs.getInstance().isEmpty(mFounder.user.images)) 
                                        SSImageUtil.getInstance().displayImageUserByOptions(mFounder.user.images.get(0).imageURL, mUserHeadIcon);
                                    mNickNameView.setText(mFounder.user.nickName);
                                    // 设置创始人的说明文字
                                    mFounderText.setText(Html.fromHtml(getString(R.string.founder_text, mFounder.user.nickName)));
                                }
                            }
                        }
                        
                        
                    }

                    // 什么都不显示，按钮先不显示，隐藏loading，显示上面三个中的一个
                    mLoadingView.hide();

                    break;
                case WHAT_GET_FOUNDER_APPLY:

                    // 操作成功，更新按钮显示
                    mInviteBtn.setVisibility(View.VISIBLE);
                    // 申请的按钮隐藏
                    mApplyBtn.setVisibility(View.GONE);
                    // The count comes from the last info response; the apply response data is not
                    // read, so the shown number stays the same.
                    mInviteNum.setText(String.valueOf(mFounder.count));
                    mProgressContainer.setVisibility(View.VISIBLE);
                    mLineFlow.setVisibility(View.VISIBLE);
                    
                    // The success toast appears after the buttons have switched.
                    SSToastUtil.getInstance().showGreenOnTop(this, R.string.comm_info_commit_title);

                    break;
                }
            } else {
                // A failed info request shows the error view with its retry listener; a failed
                // apply request only logs and, when a message was parsed, shows it as a toast.
                if (what == WHAT_GET_FOUNDER_INFO)
                    setRefresh(false, true, false);
                if (net == null)
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }

            }
        } else if (what == WHAT_GET_FOUNDER_INFO) {
            // An empty body for the apply request leaves the screen as it is.
            setRefresh(false, true, false);
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // The network error toast appears for both codes; only the info request also switches to
        // the error view, so a failed apply leaves the apply button in place.
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
        switch (what) {
        case WHAT_GET_FOUNDER_INFO:
            setRefresh(false, true, false);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_user_head_icon:

            // 进入到详情页
            if (mFounder != null && mFounder.user != null) {
                PersonInformationActivity.start(this, mFounder.user.objId, "", "normalAppUser");
            }
            break;
        case R.id.tv_user_invite_btn:
        // Both invite buttons open the same screen with an empty string argument.
        case R.id.tv_invite_btn:

            // 查看邀请
            InventingGiftActivity.start(this, "");
            break;
        case R.id.iv_btn_apply_founder:

            // 申请创始人
            String body = SSUserNet.getInstance().getFounderTypeBody(4);
            requestPostByBody(SSUserNet.getInstance().getActionCommon("app/userRole/apply/<token>/", SSApplication.getInstance().getAdminUser().token),
                    body, WHAT_GET_FOUNDER_APPLY, true);

            break;
        default:
            break;
        }
    }

    /**
     * 初始化Loading
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // Each call shows mLoadingView, picks its visible state, and sets a fresh retry listener
        // on its error view that repeats the info request with the same arguments as exInitView.
        mLoadingView.show();
        mLoadingView.setVisibility(isLoading, isError, isEmpty);
        mLoadingView.getError().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取创始人的详情
                requestGet("app/communityFounder/", WHAT_GET_FOUNDER_INFO, true);
            }
        });
    }

    /**
     * Request codes shared by onInitNet, onSuccess, onError and the retry listener.
     */
    private static final int WHAT_GET_FOUNDER_INFO = 0;
    private static final int WHAT_GET_FOUNDER_APPLY = 1;
}

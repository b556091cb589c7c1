/*
 * Shows the signed-in user's community (its name, address and common phone list) fetched from the
 * server, and reloads it all when another screen broadcasts a newly chosen community. The shared
 * admin user held by SSApplication drives it: getData reads the community stored on its userInfo
 * and requests the detail, onSuccess parses the reply into myCommunity, and configUI fills the
 * views. A SELECT_COMMUNITY_BROADCAST reaches onReceive and goes through mHandler to exMessage,
 * which writes the community onto the admin user and re-requests both the community and the user
 * info. A successful user-info reply replaces the stored user, saves it and broadcasts refreshes
 * to other screens.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ScrollView;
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
import com.selvoza.android.sixsixneighborhoods.adapter.CommonTelAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommunity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyCommunity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPhoneList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.MsgPrivateFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CitySelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionSub;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSCommSubmitDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSCommTelDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.ext.ListViewForScrollView;

import java.util.HashMap;
import java.util.Map;

/** 我的小区 */
public class MyCommunityActivity extends SSBaseActivity implements View.OnClickListener,
        ExNetIble, ExReceiveIble {
    /**
     * Used as the log tag and as the prefix of the broadcast action and bundle key below.
     */
    public static final String TAG = MyCommunityActivity.class.getSimpleName();
    /** 获取小区详细信息  */
    private static final int WHAT_GET_COMMUNITY_BY_ID = 1;
    /** 获取用户信息  */
    private static final int WHAT_GET_USER_INFO_BY_ID = 2;

    /**
     * Registered in onInitReceive and sent by sendBroadcastOfCommunity; with TAG from
     * getSimpleName it reads "MyCommunityActivity" followed by "select_community".
     */
    public static final String SELECT_COMMUNITY_BROADCAST = TAG + "select_community";

    /** 选择社区 */
    public static final int WHAT_SELECT_COMMUNITY = 1001;
    /** 小区对象参数 */
    public static final String EXTRA_COMMUNITY_OBJECT = TAG + "community_object";

    /**
     * 启动我的小区页面
     *
     * @param activity  上下文
     */
    public static void start(Activity activity) {
        // Starts the screen with no extras; everything shown is loaded from the shared admin user
        // once the views exist.
        ExActivity.getInstance(activity).start(MyCommunityActivity.class);
    }

    @ViewInject(R.id.fmu_tv_my_community_change) private TextView mChangeBtn;                // 切换小区
    @ViewInject(R.id.fmu_tv_around_community) private TextView mAroundCommunityBtn;          // 周边小区
    @ViewInject(R.id.fmu_lv_my_community_tel_common) private ListViewForScrollView mLvTelCommonListView;   // 常用电话
    @ViewInject(R.id.fmu_contact_66) private TextView mContactView;                           // 联系我们
    @ViewInject(R.id.fmu_tv_my_community_back) private TextView mMyCommunityBack;     // 回退按钮
    @ViewInject(R.id.fmu_tv_my_community_title) private TextView mMyCommunityTitle;    // 社区名
    @ViewInject(R.id.fmu_tv_user_my_community_address_detail) private TextView mTvMyCommunityAddress; // 社区地址
    @ViewInject(R.id.fmu_my_community_scrollview) private ScrollView mSlMyCommunity;          // scroll滚动

    /**
     * Rebuilt from the latest myCommunity on every configUI call.
     */
    private CommonTelAdapter commonTelAdapter;
    /**
     * Null until the first successful community-detail reply; the user-info handler checks it
     * before calling configUI.
     */
    private NetMyCommunity myCommunity;

    @Override
    public String[] onInitReceive() {
        // Only this action is registered, so onReceive sees no other broadcast.
        return new String[]{SELECT_COMMUNITY_BROADCAST};
    }

    @Override
    public void onReceive(Intent intent) {
        // getAction is called without a null check, which holds for the single registered action.
        final String action = intent.getAction();
        final Bundle bundle = intent.getExtras();
        if (action.equals(SELECT_COMMUNITY_BROADCAST) && bundle != null) {
            // The bundle is handed to mHandler rather than handled here, so the update runs in
            // exMessage like any other handler message.
            final Message msg = mHandler.obtainMessage();
            msg.what = WHAT_SELECT_COMMUNITY;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 切换小区时候启用的广播
     * @param cxt       上下文
     * @param community 社区实体
     */
    public static void sendBroadcastOfCommunity(Context cxt, NetCommunity community) {
        // Static so any screen can announce a chosen community; the parcelable goes under
        // EXTRA_COMMUNITY_OBJECT, the key exMessage reads.
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_COMMUNITY_OBJECT, community);
        ExAndroid.getInstance(cxt).sendBroadcast(SELECT_COMMUNITY_BROADCAST, bundle);
    }

    /**
     * 数据处理
     *
     * @param what      消息码
     * @param msg       消息
     */
    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_SELECT_COMMUNITY:
                final Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    final NetCommunity myCommunity = bundle.getParcelable(EXTRA_COMMUNITY_OBJECT);
                    // A null community or a null or empty objId is dropped; the admin user must
                    // already have userInfo, since its community field is written directly.
                    if (myCommunity != null && !ExIs.getInstance().isEmpty(myCommunity.objId)) {
                        SSApplication.getInstance().getAdminUser().userInfo.community = myCommunity;
                        // Both requests start together: getData reloads the detail shown here, and
                        // getUserInformation refreshes the stored user and notifies other screens
                        // when it returns.
                        getData();
                        getUserInformation();

                    }
                }
                break;
        }
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_community;
    }

    /**
     * The activity is passed as its own handler for both interfaces it implements, which is how
     * onInitReceive, onReceive and the network callbacks get used.
     */
    @Override
    protected void exInitBundle() {
        // 注册广播接收
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        // The contact line is a fixed prefix text followed by a name made clickable across its
        // whole length.
        final SpannableString spannableString = new SpannableString(getString(R.string.v_liuliu));
        spannableString.setSpan(new MyClickSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContactView.setText(R.string.comm_check_text);
        mContactView.append(spannableString);
        // Without LinkMovementMethod the TextView would not route touches to MyClickSpan.
        mContactView.setMovementMethod(LinkMovementMethod.getInstance());
        // Only the change button is wired here; the around-community button is wired in configUI,
        // so it ignores taps until a community has loaded.
        mChangeBtn.setOnClickListener(this);
    }

    /**
     * Draws the contact name as a coloured link without underline and opens a chat with customer
     * service when tapped.
     */
    private class MyClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.ss_f7744a));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Without a customer-service id there is no one to chat with, so the network-error
            // message is shown instead.
            if (SSNoticeUtil.getInstance().isCustomServiceExist()) {
                ChatActivity.start(MyCommunityActivity.this, SSNoticeUtil.getInstance().getCustomServiceId(), 1);
            } else {
                SSToastUtil.getInstance().showBlackOnTop(MyCommunityActivity.this, R.string.common_default_net_error);
            }
        }
    }

    @Override
    protected void exInitAfter() {
        mSlMyCommunity.smoothScrollTo(0, 20);
        mMyCommunityBack.setOnClickListener(this);
        // Requests the community only if the stored user already has one; otherwise the views keep
        // their layout defaults.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 回退按钮
            case R.id.fmu_tv_my_community_back:
                finish();
                break;
            // 修改社区
            case R.id.fmu_tv_my_community_change:
                CitySelectActivity.start(this, 1);
                break;
            // 周边小区
            case R.id.fmu_tv_around_community:
                // When Utility.isFastClick reports true, the tap is dropped before the click event
                // is logged or the screen opens.
                if (Utility.isFastClick()) {
                    return;
                }
                SSClickUtil.clickEvent(mActivity, 32, "周边小区");
                // 周边小区 activity
                AroundCommActivity.start(this);
                break;
            // 常用电话
            case R.id.fmu_iv_common_tel:
            // Both call views must carry their NetPhoneList row as the view tag; a missing tag
            // fails on the phoneNo read inside the try and ends in the failure toast.
            case R.id.tv_comm_info_call:
                final NetPhoneList item = (NetPhoneList) v.getTag();
                SSClickUtil.clickEvent(mActivity, 33, "常用电话呼叫");
                try {
                    // ACTION_CALL dials at once and needs the call-phone permission; a denied
                    // permission or no handling app throws and lands in the catch below.
                    Uri uri = Uri.parse("tel:" + item.phoneNo);
                    Intent it = new Intent(Intent.ACTION_CALL, uri);
                    mActivity.startActivity(it);
                } catch (Exception e) {
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tel_failure);
                    e.printStackTrace();
                }
                break;
            // Add and modify differ only in the title string; both reuse
            // REQUEST_CODE_ADD_COMM_INFO, so onActivityResult shows the same success dialog for
            // either.
            case R.id.tv_comm_info_add:
                SSCommTelDialog.getInstance().dismiss();
                final NetPhoneList itemModel = (NetPhoneList) v.getTag();
                CommInfoAddActivity.start(this, REQUEST_CODE_ADD_COMM_INFO, getString(R.string.add_comm_info),itemModel.name,itemModel.phoneNo,itemModel.address,itemModel.objId);
                break;
            case R.id.tv_comm_info_modify:
                SSCommTelDialog.getInstance().dismiss();
                final NetPhoneList itemModels = (NetPhoneList) v.getTag();
                CommInfoAddActivity.start(this, REQUEST_CODE_ADD_COMM_INFO, getString(R.string.modify_comm_info),itemModels.name,itemModels.phoneNo,itemModels.address,itemModels.objId);
                break;
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Both requests use the same generated base parameters; any other code gets null.
        Map<String, String> maps = null;
        switch (what) {
            case WHAT_GET_COMMUNITY_BY_ID:
            case WHAT_GET_USER_INFO_BY_ID:
                maps = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return maps;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty body is dropped silently, with no toast and no dialog dismissal.
        if (ExIs.getInstance().isEmpty(result))
            return;

        // The envelope is parsed first; status 1 means success, while any other status logs and
        // shows the server's message.
        final RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        if (net != null && net.result.status == 1) {
            switch (what) {
                // 加载小区详情
                case WHAT_GET_COMMUNITY_BY_ID:
                    // net.data carries no entity type here, so it is written back to JSON and
                    // parsed again as NetMyCommunity.
                    myCommunity = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetMyCommunity.class);
                    if (myCommunity != null) {
                        configUI();
                    }
                    break;
                case WHAT_GET_USER_INFO_BY_ID:
                    final NetUserInfo userInfo = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetUserInfo.class);
                    if (userInfo != null) {
                        // The stored token is copied onto the new userInfo, because later requests
                        // build their URLs from userInfo.token.
                        userInfo.token = SSApplication.getInstance().getAdminUser().token;
                        SSApplication.getInstance().getAdminUser().userInfo = userInfo;
                        SSApplication.getInstance().getAdminUser().userName = userInfo.nickName;
                        SSApplication.getInstance().getAdminUser().mobileNo = userInfo.mobilePhone;
                        // Saved only after every field is updated, so the database copy matches
                        // the in-memory user.
                        SSApplication.getInstance().saveUserInfoToDB();
                        if (myCommunity != null) {
                            configUI();
                        }
                        // Other screens are told to refresh, since the user and possibly the
                        // community have changed.
                        FragmentUserMain.sendBroadcastRefreshUI(mContext);
                        FragmentQuestionSub.sendBroadcastRefreshUI(mContext, null);
                        MsgPrivateFragment.sendBroadcastRefreshUI(mContext);
                        MainActivity.sendBroadcastCommunityChanged(mContext);
                    }
                    break;
            }
        } else if (net == null) {
            ExLog.getInstance().e(TAG + " ====> " + "操作失败：net == null");
        } else {
            ExLog.getInstance().e(TAG + " ====> " + "操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
            SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Only the community request reports errors; a failed user-info request leaves the stored
        // user unchanged.
        switch (what) {
            // 获取小区主页信息错误
            case WHAT_GET_COMMUNITY_BY_ID:
                showHttpErrorToast();
                dissmisCustomDialog();
                break;
        }
    }

    /**
     * Needs myCommunity to be non-null; both callers check it first.
     */
    private void configUI() {
        mMyCommunityTitle.setText(myCommunity.communityName);
        mTvMyCommunityAddress.setText(myCommunity.communityAddress);
        mAroundCommunityBtn.setOnClickListener(this);
        commonTelAdapter = new CommonTelAdapter(myCommunity, this);
        // Keeps the list embedded in the ScrollView from taking focus.
        mLvTelCommonListView.setFocusable(false);
        mLvTelCommonListView.setAdapter(commonTelAdapter);
        dissmisCustomDialog();
        // The change button is shown only while the community's switchFlag is true.
        mChangeBtn.setVisibility(myCommunity.switchFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * 用户已有小区时加载小区信息
     */
    void getData() {
        // Nothing is requested unless userInfo, its community and the community objId are all set;
        // an empty objId still passes this check.
        if (SSApplication.getInstance().getAdminUser().userInfo != null &&
                SSApplication.getInstance().getAdminUser().userInfo.community != null &&
                SSApplication.getInstance().getAdminUser().userInfo.community.objId != null) {
                    getCommunityByCommunityId(false);
        }
    }

    /**
     * 获取小区信息
     *
     * @param isRefresh     是否刷新
     */
    private void getCommunityByCommunityId(boolean isRefresh) {
        // Only the token is supplied to the path template; the community id is not part of this
        // call.
        String url = SSUserNet.getInstance().getActionCommon("communities/detail/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token);
        requestGet(url, WHAT_GET_COMMUNITY_BY_ID, isRefresh, false);
    }

    /**
     * 获取用户信息
     */
    private void getUserInformation() {
        // Both the user objId and the token come from the stored userInfo, which the reply then
        // replaces.
        String url = SSUserNet.getInstance().getActionUserInfoById("users/findById/<userId>/<token>/", SSApplication.getInstance().getAdminUser().userInfo.objId, SSApplication.getInstance().getAdminUser().userInfo.token);
        requestGet(url, WHAT_GET_USER_INFO_BY_ID, false);
    }

    /**
     * 显示网络异常提示
     */
    private void showHttpErrorToast() {
        // 网络出现问题
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
    }

    /**
     * 显示确认对话框
     */
    private void showCallDialog(final String telPhone) {
        SSGenerateDialog.getInstance().showOperationByCall(mActivity, telPhone, new SSDialogCallback() {
            @Override
            public void onClick(int code, Object obj) {
                // Only the right-hand button dials, and the click event is logged after
                // startActivity, so a failed call is not counted.
                if (code == SSDialogCallback.DIALOG_RIGHT) {

                    try {
                        Uri uri = Uri.parse("tel:" + telPhone);
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        mActivity.startActivity(it);
                        SSClickUtil.clickEvent(mActivity, 33, "常用电话呼叫");
                    } catch (Exception e) {
                        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tel_failure);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 接收 activity 返回参数
     *
     * @param requestCode   从哪个activity 返回
     * @param resultCode    返回code
     * @param data          传递的参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns count; a cancelled add or modify shows nothing.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 添加常用信息请求
                case REQUEST_CODE_ADD_COMM_INFO:
                    SSCommSubmitDialog.getInstance().show(this, getString(R.string.info_commit_success), null);
                    break;
                default:
                    break;
            }
        }
    }

    /** 添加常用信息回调返回码 */
    private static final int REQUEST_CODE_ADD_COMM_INFO = 101;


}

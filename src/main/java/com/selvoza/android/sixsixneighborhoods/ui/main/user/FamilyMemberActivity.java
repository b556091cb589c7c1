/*
 * Shows the members of one family group, identified by a group ID passed in the launch bundle, and
 * lets the user leave that group. The group info request is sent during view setup, again from the
 * error view's retry, and again on the refresh broadcast. Its response refills mMemberList, which
 * the adapter renders, and refresh() then switches between the member list and the create
 * container. Each swiped row offers a quit item that, after confirmation, sends a quit request and
 * closes the activity on success. Taps on row avatars and invite labels reach onClick, which reads
 * the member from the view tag.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.SwipePullToRefreshListView;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenu;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuCreator;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuItem;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.easemob.util.DensityUtil;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.FamilyMemberAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetFamilyMember;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetFamilyMemberList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTitleDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.Map;

/**
 * 家庭组的成员列表
 * 
 */
public class FamilyMemberActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble, ExReceiveIble {

    /**
     * TAG also prefixes the broadcast action and the bundle key, which keeps both specific to this
     * class.
     */
    private static final String TAG = FamilyMemberActivity.class.getSimpleName();

    /**
     * 跳转到此Activity
     * 
     * @param activity
     * @param groupId 家庭组ID
     */
    public static void start(Activity activity, String groupId) {
        // An empty group ID opens nothing, so the screen is never started without a group to load;
        // for example start(activity, "") returns without navigating.
        if (!ExIs.getInstance().isEmpty(groupId)) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_GROUP_ID, groupId);
            ExActivity.getInstance(activity).start(FamilyMemberActivity.class, bundle);
        }
    }

    // ======================= Broadcast ======================//
    private static final String ACTION_RECEIVE_REFRESH_UI = TAG + ".refresh.ui";

    /**
     * Other screens call this after changing the group; onReceive reacts by reloading the group
     * info with the stored group ID.
     */
    public static void sendBroadcastRefreshUI(Activity activity) {
        ExAndroid.getInstance(activity).sendBroadcast(ACTION_RECEIVE_REFRESH_UI, null);
    }

    // ==================================================//

    @ViewInject(R.id.tb_title_bar)
    private SSTittleBar mTitleBar;

    /**
     * The list widget also hosts mEmptyView as its empty view and the swipe menu built in
     * exInitView.
     */
    @ViewInject(R.id.lv_family_member)
    private SwipePullToRefreshListView mContentView;
    private SSRefreshLayout mEmptyView;

    @ViewInject(R.id.iv_bottom_img)
    private View mBottomView;

    // 家庭组的ID
    private static final String EXTRA_GROUP_ID = TAG + ".group.id";
    /**
     * Read once from the launch intent in exInitBundle and reused by every info, quit and
     * add-member request.
     */
    private String mGroupId;

    private FamilyMemberAdapter mAdapter;
    /**
     * The list handed to the adapter at construction; onSuccess refills this same object in place
     * rather than assigning a new list, then notifies the adapter.
     */
    private ArrayList<NetFamilyMember> mMemberList = new ArrayList<NetFamilyMember>();

    @ViewInject(R.id.ll_create_container)
    private View mCreateContainer;

    @ViewInject(R.id.iv_member_add_btn)
    private View mAddBtn;

    @Override
    protected int exInitLayout() {
        return R.layout.activity_family_member;
    }

    @Override
    protected void exInitBundle() {
        // The group ID is read here and used by the info request that exInitView sends.
        initIble(this, this, null);
        mGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.family_group, true);
        mEmptyView = new SSRefreshLayout(this);
        // 上下拉刷新控件初始化
        mContentView.setMode(PullToRefreshBase.Mode.DISABLED);
        mContentView.setEmptyView(mEmptyView);

        mAdapter = new FamilyMemberAdapter(mActivity, mMemberList, this);
        mContentView.setAdapter(mAdapter);

        // 侧滑菜单创建
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The menu has a single item, so onMenuItemClick gets the same index for every
                // row; its width is 64 dp converted to pixels for the screen density.
                SwipeMenuItem openItem = new SwipeMenuItem(mActivity);
                openItem.setId(1);
                openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.ss_fb714c)));
                openItem.setWidth(DensityUtil.dip2px(mActivity, 64));
                openItem.setTitle(getResources().getString(R.string.quit_activity));
                openItem.setTitleSize(16);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        mContentView.setMenuCreator(creator);
        // 侧滑菜单监听
        mContentView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position and index are not used: the quit item on any row asks to leave the
                // whole group named by mGroupId, and the request is sent only after the dialog
                // returns DIALOG_OK.
                SSTitleDialog.getInstance().show(FamilyMemberActivity.this, getString(R.string.sure_quit),
                        getString(R.string.quit_tips), new SSDialogCallback() {

                            @Override
                            public void onClick(int code, Object obj) {
                                if (code == SSDialogCallback.DIALOG_OK) {
                                    // The action path template is passed with the group ID and the
                                    // admin user's token; the answer is handled in onSuccess under
                                    // WHAT_MSG_QUIT_FAMILY_GROUP.
                                    requestGet(SSUserNet.getInstance().getContactAction("group/quitFamily/<groupId>/<token>/",
                                            mGroupId, SSApplication.getInstance().getAdminUser().token),
                                            WHAT_MSG_QUIT_FAMILY_GROUP, true);
                                }
                            }
                        });
                return false;
            }
        });

        // 获取家庭组的内容
        requestGet(SSUserNet.getInstance().getContactAction("group/info/<groupId>/<token>/", mGroupId,
                SSApplication.getInstance().getAdminUser().token), WHAT_MSG_GET_FAMILY_MEMBER, false);
    }

    /**
     * Puts mEmptyView in its loading state; onSuccess or onError later replaces it with the list
     * or with the error view.
     */
    @Override
    protected void exInitAfter() {
        // 初始化下拉刷新
        setRefresh(true, false, false);

    }

    /**
     * Both request codes use the same extra parameters from generateParamExt; any other code
     * returns null.
     */
    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        switch (what) {
            case WHAT_MSG_GET_FAMILY_MEMBER:
            case WHAT_MSG_QUIT_FAMILY_GROUP:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }

        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty response body changes nothing on screen.
        if (!ExIs.getInstance().isEmpty(result)) {
            // The body is first parsed as a generic RequestResult; only status 1 counts as
            // success.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                case WHAT_MSG_GET_FAMILY_MEMBER:

                    // data is serialized back to JSON with Gson and parsed again, this time as
                    // NetFamilyMemberList.
                    NetFamilyMemberList familyMemberList = ExConvert.getInstance().getString2Cls(
                            new Gson().toJson(net.data), NetFamilyMemberList.class);

                    if (familyMemberList != null) {
                        // 刷新
                        mMemberList.clear();
                        // A null or empty members field leaves the list empty, and refresh() then
                        // shows the create container instead of the list.
                        if (!ExIs.getInstance().isEmpty(familyMemberList.members)) {
                            mMemberList.addAll(familyMemberList.members);
                        }
                        mAdapter.notifyDataSetChanged();

                        refresh();

                    } else {

                        // A data block that cannot be parsed as a member list shows the error view
                        // with its retry action.
                        setRefresh(false, true, false);

                    }

                    break;
                case WHAT_MSG_QUIT_FAMILY_GROUP:

                    // 退出家庭组
                    dissmisCustomDialog();
                    // Leaving succeeded, so the dialog is dismissed and the activity closes
                    // without reloading the list.
                    finish();

                    break;
                default:
                    break;
                }
            } else {
                // With no parsable result only a log line is written; with a parsed result the
                // server message is also shown as a toast.
                if (net == null)
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }

                // The dialog is dismissed for both request codes, but only a failed info request
                // switches to the error view.
                dissmisCustomDialog();
                if (what == WHAT_MSG_GET_FAMILY_MEMBER)
                    setRefresh(false, true, false);
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {

        // A failed quit only dismisses the dialog, leaving the user on the list; the generic
        // network error toast below is shown for every request code.
        switch (what) {
        case WHAT_MSG_GET_FAMILY_MEMBER:
            setRefresh(false, true, false);
            break;
        case WHAT_MSG_QUIT_FAMILY_GROUP:
            // 退出家庭组
            dissmisCustomDialog();
            break;
        default:
            break;
        }

        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
    }

    @Override
    public void onClick(View v) {
        NetFamilyMember member;
        switch (v.getId()) {
        // The add button's click listener is assigned in refresh() when members exist.
        case R.id.iv_member_add_btn:
            // 增加成员
            FamilyAddMemberActivity.start(this, mGroupId);
            break;
        // The tapped view's tag is cast to NetFamilyMember, and its user's objId opens the profile
        // screen.
        case R.id.civ_head_icon:

            // 跳转到好友详情界面
            member = (NetFamilyMember) v.getTag();
            PersonInformationActivity.start(this, member.user.objId, "", "", "");
            break;
        case R.id.tv_invite_contact:

            // 进入环信聊天界面
            member = (NetFamilyMember) v.getTag();
            // The chat screen gets the member's first image URL, or an empty string when the
            // member has no images.
            String imgUrl = "";
            if(!ExIs.getInstance().isEmpty(member.user.images))
                imgUrl = member.user.images.get(0).imageURL;
            ChatActivity.start(FamilyMemberActivity.this, member.user.huanxinUserName, member.user.objId, imgUrl, member.user.nickName);

            break;
        default:
            break;
        }
    }

    /**
     * 初始化加载视图
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // Each call shows the layout, sets which of its loading, error and empty states is
        // visible, and reattaches a retry listener on the error view that re-sends the group info
        // request.
        mEmptyView.show();
        mEmptyView.setVisibility(isLoading, isError, isEmpty);
        mEmptyView.getError().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestGet(SSUserNet.getInstance().getContactAction("group/info/<groupId>/<token>/",
                        mGroupId, SSApplication.getInstance().getAdminUser().token), WHAT_MSG_GET_FAMILY_MEMBER, true);
            }
        });
    }
    
    /**
     * 刷新UI
     */
    public void refresh() {
        // onSuccess calls this after refilling mMemberList: a non-empty list shows the list, the
        // add button and the bottom image; an empty one hides them and shows the create container.
        if (!ExIs.getInstance().isEmpty(mMemberList)) {

            // 有成员时显示列表
            mContentView.setVisibility(View.VISIBLE);
            mCreateContainer.setVisibility(View.GONE);
            // 增加添加组成员的图片按钮
            mAddBtn.setVisibility(View.VISIBLE);
            mAddBtn.setOnClickListener(this);
            // 底部图片显示
            mBottomView.setVisibility(View.VISIBLE);
        } else {
            // 显示创建容器，隐藏listview
            mContentView.setVisibility(View.GONE);
            // 隐藏添加图片按钮
            mAddBtn.setVisibility(View.GONE);
            mCreateContainer.setVisibility(View.VISIBLE);
            // 底部图片隐藏
            mBottomView.setVisibility(View.GONE);
        }

    }


    @Override
    public String[] onInitReceive() {
        // Only the refresh action is registered, so onReceive handles that one action.
        return new String[] { ACTION_RECEIVE_REFRESH_UI };
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        // Reloads the group info as exInitView does, but with true as the last request argument.
        if (ACTION_RECEIVE_REFRESH_UI.equals(action)) {
            // 获取家庭组的内容
            requestGet(SSUserNet.getInstance().getContactAction("group/info/<groupId>/<token>/", mGroupId,
                    SSApplication.getInstance().getAdminUser().token), WHAT_MSG_GET_FAMILY_MEMBER, true);
        }
    }

    /**
     * Request codes that tie each request to its branch in onInitNet, onSuccess and onError.
     */
    private static final int WHAT_MSG_GET_FAMILY_MEMBER = 0;
    private static final int WHAT_MSG_QUIT_FAMILY_GROUP = 1;

}

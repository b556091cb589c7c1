/*
 * Hosts the app's main screen: a bottom bar of five tabs whose pages are fragments created on
 * first use and afterwards only hidden and shown, plus a message tab that shows its own strip of
 * three sub-pages. Other screens steer it through the static sendBroadcast helpers. onReceive maps
 * each action to a handler code, and exMessage does the work, so tab changes, unread refreshes,
 * share dialogs and logout all run there. On start it logs into chat, binds the push client id,
 * picks the first tab, builds the question tab in advance and fetches unread counts; handleIntent
 * consumes start-type extras once.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.core.SSContants;
import com.selvoza.android.sixsixneighborhoods.lib.EasemobHxHelper;
import com.selvoza.android.sixsixneighborhoods.lib.GeTuiPush;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMessageNet;
import com.selvoza.android.sixsixneighborhoods.net.SSSysAppNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestionTab;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSysAppConfig;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUnreadNum;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.AlertDialogActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.FragmentHomeMain;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.MarketMainFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.MsgDynamicFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.MsgNoticeFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.MsgPrivateFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionMain;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FamilyMemberActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FragmentUserMain;
import com.selvoza.android.sixsixneighborhoods.util.SSGeTuiUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSPublishWindow;
import com.selvoza.android.sixsixneighborhoods.widget.SSSendShareDialog;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 主页：首页、邻里圈、二手、消息（私信 / 邻里通知 / 系统通知）、我的 五个标签
 */
public class MainActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    /** 启动参数 */
    public static final String EXTRA_BUNDLE_START_TYPE = TAG + ".start.type";
    /**
     * Each key is the class's simple name plus a suffix, which keeps it apart from keys other
     * classes put in the same bundle.
     */
    public static final String EXTRA_GETUI_NOTICE_DATA = TAG + ".getui.notice.data";
    public static final String EXTRA_TOAST_TEXT = TAG + ".toast.text";
    public static final String EXTRA_GO_PARENT_TAB = TAG + ".go.parent.tab";
    public static final String EXTRA_ALERT_TEXT = TAG + ".alert.text";
    public static final String EXTRA_ALERT_DATA = TAG + ".alert.data";

    /** 标签（从1开始） */
    public static final int TAB_HOME = 1;
    public static final int TAB_QUESTION = 2;
    public static final int TAB_MARKET = 3;
    public static final int TAB_MESSAGE = 4;
    public static final int TAB_USER = 5;

    /** 消息页子标签 */
    private static final int SUB_MSG_PRIVATE = 0;
    /**
     * Sub-page numbers start at 0 and index mMsgFragments and the three sub-tab views directly.
     */
    private static final int SUB_MSG_DYNAMIC = 1;
    private static final int SUB_MSG_NOTICE = 2;

    /** Action标识 */
    public static final String ACTION_SELECT_TAB = TAG + "select_tab";
    /**
     * Action names join TAG and the suffix with no dot; each one appears in onInitReceive and maps
     * to one WHAT_MSG code in onReceive.
     */
    public static final String ACTION_UPDATE_UNREAD_NUM = TAG + "update_unread_num";
    public static final String ACTION_SHARE_DATA = TAG + "share_data";
    public static final String ACTION_FINISH = TAG + "finish";
    public static final String ACTION_MARKET_PUB = TAG + "market_pub";
    public static final String ACTION_GETUI_CLIENT = TAG + "getui_client";
    public static final String ACTION_CONFLICT = TAG + "conflict";
    public static final String ACTION_COMMUNITY_CHANGED = TAG + "community_changed";
    public static final String ACTION_ALERT_DIALOG = TAG + "alert_dialog";

    /**
     * Bundle keys that only the static senders here write and only exMessage reads.
     */
    private static final String EXTRA_TAB = TAG + ".tab";
    private static final String EXTRA_SUB_TYPE = TAG + ".sub.type";
    private static final String EXTRA_SUB_INDEX = TAG + ".sub.index";
    private static final String EXTRA_IS_RELOAD = TAG + ".is.reload";
    private static final String EXTRA_SHARE_DATA = TAG + ".share.data";
    private static final String EXTRA_CLIENT_ID = TAG + ".client.id";

    /** 网络标识 */
    private static final int WHAT_BIND_CLIENT = 1;
    /**
     * Request codes passed with requestGet and handed back to onInitNet, onSuccess and onError to
     * tell the two requests apart.
     */
    private static final int WHAT_GET_UNREAD_NUM = 2;

    /** MESSAGE标识 */
    private static final int WHAT_MSG_SELECT_TAB = 1000;
    /**
     * Handler codes, kept in a range separate from the request codes 1 and 2.
     */
    private static final int WHAT_MSG_UPDATE_UNREAD = 1001;
    private static final int WHAT_MSG_SHARE_DATA = 1002;
    private static final int WHAT_MSG_FINISH = 1003;
    private static final int WHAT_MSG_MARKET_PUB = 1004;
    private static final int WHAT_MSG_BIND_CLIENT = 1005;
    private static final int WHAT_MSG_CONFLICT = 1006;
    private static final int WHAT_MSG_COMMUNITY_CHANGED = 1007;
    private static final int WHAT_MSG_ALERT = 1008;

    /** 底部标签 */
    @ViewInject(R.id.am_tv_tab_home)
    private TextView mTvTabHome;
    @ViewInject(R.id.am_tv_tab_question)
    private TextView mTvTabQuestion;
    @ViewInject(R.id.am_tv_tab_market)
    private TextView mTvTabMarket;
    @ViewInject(R.id.am_tv_tab_message)
    private TextView mTvTabMessage;
    @ViewInject(R.id.am_tv_tab_user)
    private TextView mTvTabUser;
    /**
     * Badge on the message tab showing the sum of the three sub-page counts.
     */
    @ViewInject(R.id.am_tv_message_unread)
    private TextView mTvMessageUnread;

    /** 消息页 */
    @ViewInject(R.id.am_ll_message)
    private View mLlMessage;
    @ViewInject(R.id.am_tv_msg_private)
    private TextView mTvMsgPrivate;
    @ViewInject(R.id.am_tv_msg_dynamic)
    private TextView mTvMsgDynamic;
    @ViewInject(R.id.am_tv_msg_notice)
    private TextView mTvMsgNotice;
    @ViewInject(R.id.am_tv_msg_private_unread)
    private TextView mTvMsgPrivateUnread;
    @ViewInject(R.id.am_tv_msg_dynamic_unread)
    private TextView mTvMsgDynamicUnread;
    @ViewInject(R.id.am_tv_msg_notice_unread)
    private TextView mTvMsgNoticeUnread;

    /**
     * -1 means no tab yet, so the first selectTab call always takes the switching branch.
     */
    private int mCurrentTab = -1;
    /**
     * Fragment now shown in am_fl_content; it stays null while the message tab is current, because
     * that tab has no entry in mTabFragments.
     */
    private Fragment mCurFragment;
    /**
     * Indexed by tab number 1 to 5, so slot 0 and slot TAB_MESSAGE are never filled.
     */
    private Fragment[] mTabFragments = new Fragment[TAB_USER + 1];
    /**
     * Typed reference used to forward publish-window clicks and to deliver pending categories;
     * only createTabFragment sets it.
     */
    private FragmentQuestionMain mQuestionFragment;

    /**
     * -1 until the message tab is first opened; after that it keeps the last sub-page, even while
     * other tabs are shown.
     */
    private int mCurrentSub = -1;
    private SSBaseFragment[] mMsgFragments = new SSBaseFragment[3];

    /** 等待邻里圈页面就绪后转发的子标签 */
    private String mPendingQuestionCategory;

    /**
     * 启动主页，清除其他页面
     */
    public static void start(Activity activity) {
        start(activity, null);
    }

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so this page starts as the
        // only one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ExActivity.getInstance(activity).start(intent);
    }

    /**
     * 回到已有的主页（关闭其上的页面）
     */
    public static void startNew(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance, closes the pages above it and
        // delivers the intent to onNewIntent; no extras are attached.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ExActivity.getInstance(activity).start(intent);
    }

    /**
     * 显示主页，不清除任务栈
     */
    public static void startNotClearTask(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // REORDER_TO_FRONT brings an existing instance to the top without closing the other pages.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ExActivity.getInstance(activity).start(intent);
    }

    /**
     * 选择标签，并把子标签（邻里圈分类）转给该标签
     */
    public static void sendBroadcastOfSelectTabByType(Context context, int tab, String subType) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TAB, tab);
        // Only the sub type is put, so the receiver reads the sub index as its default of -1.
        bundle.putString(EXTRA_SUB_TYPE, subType);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_SELECT_TAB, bundle);
    }

    /**
     * 选择标签，并选中该标签的第subIndex个子标签
     */
    public static void sendBroadcastOfSelectTabByType(Context context, int tab, int subIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TAB, tab);
        // Only the sub index is put, so the receiver reads the sub type as null.
        bundle.putInt(EXTRA_SUB_INDEX, subIndex);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_SELECT_TAB, bundle);
    }

    /**
     * 刷新未读数
     */
    public static void sendBroadcastUpdateUnreadNum(Context context) {
        sendBroadcastUpdateUnreadNum(context, false);
    }

    /**
     * 刷新未读数
     *
     * @param isReload 是否从服务器重新获取通知未读数
     */
    public static void sendBroadcastUpdateUnreadNum(Context context, boolean isReload) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_RELOAD, isReload);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_UNREAD_NUM, bundle);
    }

    /**
     * 发布完成后弹出分享框
     */
    public static void sendBroadcastShareData(Context context, NetShareDataBean shareData) {
        Bundle bundle = new Bundle();
        // NetShareDataBean goes through the bundle as a Parcelable; exMessage sets its class
        // loader before reading it back.
        bundle.putParcelable(EXTRA_SHARE_DATA, shareData);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_SHARE_DATA, bundle);
    }

    /**
     * 关闭主页
     */
    public static void sendBroadcastActionFinish(Context context) {
        ExAndroid.getInstance(context).sendBroadcast(ACTION_FINISH, null);
    }

    /**
     * 二手发布成功
     */
    public static void sendBroadcastMarketPub(Context context) {
        ExAndroid.getInstance(context).sendBroadcast(ACTION_MARKET_PUB, null);
    }

    /**
     * 个推ClientId到达，绑定到当前用户
     */
    public static void sendBroadcastForGeTuiClient(Context context, String clientId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CLIENT_ID, clientId);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_GETUI_CLIENT, bundle);
    }

    /**
     * 账号在其他设备登录
     */
    public static void sendBroadcastConflict(Context context) {
        ExAndroid.getInstance(context).sendBroadcast(ACTION_CONFLICT, null);
    }

    /**
     * 当前小区已改变
     */
    public static void sendBroadcastCommunityChanged(Context context) {
        ExAndroid.getInstance(context).sendBroadcast(ACTION_COMMUNITY_CHANGED, null);
    }

    /**
     * 前台时弹出推送的提示框
     */
    public static void sendBroadcastAlertDialog(Context context, String text, String data) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ALERT_TEXT, text);
        bundle.putString(EXTRA_ALERT_DATA, data);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_ALERT_DIALOG, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void exInitBundle() {
        // Hands over this activity for both callback interfaces it implements.
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        mTvTabHome.setOnClickListener(this);
        mTvTabQuestion.setOnClickListener(this);
        mTvTabMarket.setOnClickListener(this);
        mTvTabMessage.setOnClickListener(this);
        mTvTabUser.setOnClickListener(this);
        mTvMsgPrivate.setOnClickListener(this);
        mTvMsgDynamic.setOnClickListener(this);
        mTvMsgNotice.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {
        // 环信登录并加载会话
        EasemobHxHelper.getInstance().login();

        // 个推
        try {
            // Init and the first bind share one try, so a failure in either is only logged and the
            // rest of startup still runs; a client id can also arrive later through
            // ACTION_GETUI_CLIENT.
            GeTuiPush.getInstance().init();
            // Nothing is sent while the id is still empty or there is no user token.
            bindGeTuiClient(GeTuiPush.getInstance().getClientid());
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "GeTui init failed!", e);
        }

        // 客服会话
        NetSysAppConfig config = SSApplication.getInstance().getAppConfig();
        // Service conversations are set only when the app config is loaded and names a service id.
        if (config != null && !ExIs.getInstance().isEmpty(config.serviceId)) {
            SSNoticeUtil.getInstance().setServiceConversations(this, config.serviceId);
        }

        Intent intent = getIntent();
        // A launch extra of 1 opens the question tab on the parent category; any other value, or
        // none, opens home.
        if (intent.getIntExtra(EXTRA_GO_PARENT_TAB, 0) == 1) {
            selectTab(TAB_QUESTION, SSQuestionUtil.CATEGORY_PARENT, -1);
        } else {
            selectTab(TAB_HOME, null, -1);
        }
        // 圈子页接收切换小区的广播 (网页的 goToHomePage), 所以一开始就建好
        if (mTabFragments[TAB_QUESTION] == null) {
            // Added hidden so it does not cover the current tab; the null check skips this when
            // selectTab above already created it.
            mTabFragments[TAB_QUESTION] = createTabFragment(TAB_QUESTION);
            getSupportFragmentManager().beginTransaction().add(R.id.am_fl_content, mTabFragments[TAB_QUESTION])
                    .hide(mTabFragments[TAB_QUESTION]).commitAllowingStateLoss();
        }

        // Shows the locally known counts first, then asks the server for fresh notice counts,
        // which redraw the badges on success.
        updateUnreadViews();
        getUnreadNum();

        // Runs after a tab is chosen, so a TYPE_CREATE_GROUP start switches to the question tab
        // over whichever tab was set above.
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        if (intent.getIntExtra(EXTRA_GO_PARENT_TAB, 0) == 1) {
            selectTab(TAB_QUESTION, SSQuestionUtil.CATEGORY_PARENT, -1);
        }
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badges from local counts only; no server request is made on resume.
        updateUnreadViews();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Fragments are resumed at this point, so a category that waited for the question fragment
        // can now be delivered.
        sendPendingQuestionCategory();
    }

    @Override
    protected void onDestroy() {
        // 发布弹窗持有本页面，下次显示时重新生成
        SSPublishWindow.getInstance().clear();
        super.onDestroy();
    }

    /**
     * 处理启动类型与提示
     */
    private void handleIntent(Intent intent) {
        if (intent == null) return;

        String toast = intent.getStringExtra(EXTRA_TOAST_TEXT);
        if (!ExIs.getInstance().isEmpty(toast)) {
            // Removed before it is shown, so the same intent does not show the toast again.
            intent.removeExtra(EXTRA_TOAST_TEXT);
            SSToastUtil.getInstance().showBlackOnTop(mActivity, toast);
        }

        String startType = intent.getStringExtra(EXTRA_BUNDLE_START_TYPE);
        // Without a start type nothing more happens, even if notice data is present.
        if (ExIs.getInstance().isEmpty(startType)) return;
        // 只处理一次
        intent.removeExtra(EXTRA_BUNDLE_START_TYPE);
        // 经启动页转发时带有 typeLoading 后缀
        if (startType.endsWith(SSContants.StartType.TYPE_LOADING)) {
            // Example: a value equal to TYPE_GETUI followed by TYPE_LOADING is cut back to
            // TYPE_GETUI by dropping the suffix's length from the end.
            startType = startType.substring(0, startType.length() - SSContants.StartType.TYPE_LOADING.length());
        }
        // Read for every type but used only by the push, create-group and family-group branches.
        String data = intent.getStringExtra(EXTRA_GETUI_NOTICE_DATA);

        if (SSContants.StartType.TYPE_GETUI.equals(startType)) {
            // 推送通知、外部链接
            SSGeTuiUtil.getInstance(mActivity).handleNotificationClick(data, null);
        } else if (SSContants.StartType.TYPE_CHAT.equals(startType)) {
            // 聊天通知
            Bundle extras = intent.getExtras();
            // Chat opens only when the extras carry a user id, and the whole bundle is passed on
            // to the chat screen.
            if (extras != null && !ExIs.getInstance().isEmpty(extras.getString(ChatActivity.EXTRA_USER_ID))) {
                ExActivity.getInstance(mActivity).start(ChatActivity.class, extras);
            }
        } else if (SSContants.StartType.TYPE_CREATE_GROUP.equals(startType)) {
            // 添加父母小区：显示父母小区标签，有家庭群时打开
            selectTab(TAB_QUESTION, SSQuestionUtil.CATEGORY_PARENT, -1);
            // The tab is switched even when data is empty; only the member screen depends on data.
            if (!ExIs.getInstance().isEmpty(data)) {
                FamilyMemberActivity.start(mActivity, data);
            }
        } else if (SSContants.StartType.TYPE_FAMILY_GROUP.equals(startType)) {
            // 显示家庭群
            if (!ExIs.getInstance().isEmpty(data)) {
                FamilyMemberActivity.start(mActivity, data);
            }
        }
    }

    ///////////////////////////////// 标签 /////////////////////////////////

    /**
     * 选择标签
     *
     * @param tab      1 首页 2 邻里圈 3 二手 4 消息 5 我的
     * @param subType  邻里圈分类（own / around / parent ...），可空
     * @param subIndex 子标签序号，-1 为不选择
     */
    private void selectTab(int tab, String subType, int subIndex) {
        // Out-of-range tab numbers return before any state changes.
        if (tab < TAB_HOME || tab > TAB_USER) return;

        // Selecting the current tab again skips the fragment swap but still forwards subType or
        // subIndex below.
        if (tab != mCurrentTab) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (mCurFragment != null) {
                ft.hide(mCurFragment);
                mCurFragment = null;
            }
            // 离开 / 进入消息页时通知当前子页面
            if (mCurrentTab == TAB_MESSAGE && mCurrentSub >= 0) {
                // The message sub-page being left gets event 0; event 1 is sent when the tab is
                // entered again.
                mMsgFragments[mCurrentSub].exBaseEvent(0);
            }

            // The message tab has no fragment of its own; it only shows its container, so
            // mCurFragment stays null.
            if (tab == TAB_MESSAGE) {
                mLlMessage.setVisibility(View.VISIBLE);
            } else {
                mLlMessage.setVisibility(View.GONE);
                Fragment fragment = mTabFragments[tab];
                // Created once and then only shown or hidden, so each tab keeps its state across
                // switches.
                if (fragment == null) {
                    fragment = createTabFragment(tab);
                    mTabFragments[tab] = fragment;
                    ft.add(R.id.am_fl_content, fragment);
                } else {
                    ft.show(fragment);
                }
                mCurFragment = fragment;
            }
            ft.commitAllowingStateLoss();
            // Executes the transaction at once so fragment state is settled before the sub-page
            // selection and the category check below.
            getSupportFragmentManager().executePendingTransactions();

            // Keeps the old tab before it is overwritten, for the re-entry check below.
            int lastTab = mCurrentTab;
            mCurrentTab = tab;
            updateTabViews();

            if (tab == TAB_MESSAGE) {
                // First visit to the message tab opens subIndex, or the private page by default;
                // later visits keep the last sub-page and send it event 1.
                if (mCurrentSub < 0) {
                    selectMessageSub(subIndex >= 0 ? subIndex : SUB_MSG_PRIVATE);
                } else if (lastTab != TAB_MESSAGE) {
                    mMsgFragments[mCurrentSub].exBaseEvent(1);
                }
            }
        }

        // 转发子标签
        switch (tab) {
            case TAB_QUESTION:
                // An explicit subType wins; otherwise subIndex is looked up in the cached question
                // tabs. Example: subIndex 1 with three tabs picks tabs.get(1).category, while
                // subIndex 5 finds nothing and no category is sent.
                String category = subType;
                if (ExIs.getInstance().isEmpty(category) && subIndex >= 0) {
                    ArrayList<NetQuestionTab> tabs = SSQuestionUtil.getInstance().getTabs();
                    if (tabs != null && subIndex < tabs.size()) {
                        category = tabs.get(subIndex).category;
                    }
                }
                if (!ExIs.getInstance().isEmpty(category)) {
                    // Stored first so that, if the fragment is not resumed yet (for example, just
                    // created), it is sent later from onResumeFragments.
                    mPendingQuestionCategory = category;
                    sendPendingQuestionCategory();
                }
                break;
            case TAB_MESSAGE:
                // On a first visit selectMessageSub already ran above; this call then returns
                // early because that index is now current.
                if (subIndex >= 0) selectMessageSub(subIndex);
                break;
        }
    }

    private Fragment createTabFragment(int tab) {
        // TAB_USER falls to default; selectTab never calls this for TAB_MESSAGE.
        switch (tab) {
            case TAB_HOME:
                return new FragmentHomeMain();
            case TAB_QUESTION:
                // Also kept in mQuestionFragment for click forwarding and category delivery.
                mQuestionFragment = new FragmentQuestionMain();
                return mQuestionFragment;
            case TAB_MARKET:
                return new MarketMainFragment();
            default:
                return new FragmentUserMain();
        }
    }

    /**
     * 邻里圈页面已显示时转发分类，否则等其显示后再转发
     */
    private void sendPendingQuestionCategory() {
        // All three conditions must hold; otherwise the category stays pending until
        // onResumeFragments or the next selectTab tries again.
        if (mPendingQuestionCategory != null && mQuestionFragment != null && mQuestionFragment.isResumed()) {
            // Delivered by broadcast rather than a direct call; the pending value is cleared only
            // after sending.
            FragmentQuestionMain.sendBroadcastOfSelectTabByType(mContext, mPendingQuestionCategory);
            mPendingQuestionCategory = null;
        }
    }

    /**
     * 选择消息页子标签：0 私信 1 邻里通知 2 系统通知
     */
    private void selectMessageSub(int index) {
        // Indexes that are out of range or already current return without touching fragments.
        if (index < SUB_MSG_PRIVATE || index > SUB_MSG_NOTICE || index == mCurrentSub) return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentSub >= 0) {
            ft.hide(mMsgFragments[mCurrentSub]);
        }
        SSBaseFragment fragment = mMsgFragments[index];
        // Each sub-page is built on first use and afterwards only shown or hidden.
        if (fragment == null) {
            switch (index) {
                case SUB_MSG_PRIVATE:
                    fragment = new MsgPrivateFragment();
                    break;
                case SUB_MSG_DYNAMIC:
                    fragment = new MsgDynamicFragment();
                    break;
                default:
                    fragment = new MsgNoticeFragment();
                    break;
            }
            mMsgFragments[index] = fragment;
            ft.add(R.id.am_fl_message_content, fragment);
        } else {
            ft.show(fragment);
        }
        // Unlike selectTab, this does not execute pending transactions at once.
        ft.commitAllowingStateLoss();
        mCurrentSub = index;
        // Redraws both bars; the main bar is recomputed too, although its selection has not
        // changed.
        updateTabViews();
    }

    private void updateTabViews() {
        TextView[] tabs = {mTvTabHome, mTvTabQuestion, mTvTabMarket, mTvTabMessage, mTvTabUser};
        for (int i = 0; i < tabs.length; i++) {
            // View i stands for tab i + 1 because tab numbers start at 1; for example, index 3 is
            // message tab 4.
            setTabSelected(tabs[i], mCurrentTab == i + 1);
        }
        TextView[] subs = {mTvMsgPrivate, mTvMsgDynamic, mTvMsgNotice};
        for (int i = 0; i < subs.length; i++) {
            // Sub-page views map straight to indexes 0 to 2.
            setTabSelected(subs[i], mCurrentSub == i);
        }
    }

    private void setTabSelected(TextView tv, boolean selected) {
        tv.setSelected(selected);
        tv.setTextColor(getResources().getColor(selected ? R.color.ss_f7744a : R.color.ss_999999));
    }

    /**
     * 刷新各未读数：私信（环信）、邻里通知、系统通知
     */
    private void updateUnreadViews() {
        // Starts at 0 so that a failure in the chat library hides the private badge instead of
        // stopping the refresh.
        int privateNum = 0;
        try {
            privateNum = EMChatManager.getInstance().getUnreadMsgsCount();
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "get unread msg count failed!", e);
        }
        int neighborNum = SSNoticeUtil.getInstance().getNeighborUnreadNum();
        int systemNum = SSNoticeUtil.getInstance().getSystemUnreadNum();

        setUnread(mTvMsgPrivateUnread, privateNum);
        setUnread(mTvMsgDynamicUnread, neighborNum);
        setUnread(mTvMsgNoticeUnread, systemNum);
        // The tab badge shows the sum; for example, 3 private, 50 neighbour and 60 system notices
        // show 99+ on the tab while each sub badge shows its own number.
        setUnread(mTvMessageUnread, privateNum + neighborNum + systemNum);
    }

    private void setUnread(TextView tv, int num) {
        // Zero or a negative count hides the badge; counts above 99 are capped, so 100 shows 99+
        // and 99 shows 99.
        if (num > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(num > 99 ? "99+" : String.valueOf(num));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////// 网络 /////////////////////////////////

    /**
     * 获取通知未读数
     */
    private void getUnreadNum() {
        String token = SSApplication.getInstance().getAdminUser().token;
        // No request is made without a logged-in token; the badges then keep the local counts.
        if (ExIs.getInstance().isEmpty(token)) return;
        requestGet(SSMessageNet.getInstance().getActionCommon("users/getMyUnreadMessageCount/<token>/", token),
                WHAT_GET_UNREAD_NUM, false);
    }

    /**
     * 绑定个推ClientId
     */
    private void bindGeTuiClient(String clientId) {
        String token = SSApplication.getInstance().getAdminUser().token;
        if (ExIs.getInstance().isEmpty(clientId) || ExIs.getInstance().isEmpty(token)) return;
        requestGet(SSSysAppNet.getInstance().getActionBindClient("users/bindClientId/<clientId>/<token>/", clientId, token),
                WHAT_BIND_CLIENT, false);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Both requests share the same extra parameters; any other code gets null.
        switch (what) {
            case WHAT_BIND_CLIENT:
            case WHAT_GET_UNREAD_NUM:
                return SSGenerateNet.getInstance().generateParamExt();
        }
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (ExIs.getInstance().isEmpty(result)) return;

        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        // Status 1 is the only success; anything else is logged and dropped, leaving the badges as
        // they were.
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
            }
            return;
        }

        switch (what) {
            case WHAT_GET_UNREAD_NUM:
                // data arrives untyped, so Gson turns it back into JSON and it is parsed again as
                // NetUnreadNum.
                NetUnreadNum unreadNum = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetUnreadNum.class);
                if (unreadNum != null) {
                    SSNoticeUtil.getInstance().setNeighborUnreadNum(unreadNum.neighbourUnRead);
                    SSNoticeUtil.getInstance().setSystemUnreadNum(unreadNum.systemUnRead);
                    // The counts are stored before the redraw because updateUnreadViews reads them
                    // back from SSNoticeUtil.
                    updateUnreadViews();
                    // The private-message page is told to refresh as well.
                    MsgPrivateFragment.sendBroadcastRefreshUI(mContext);
                }
                break;
            case WHAT_BIND_CLIENT:
                ExLog.getInstance().e(TAG + " ====> bind GeTui client success");
                break;
        }
    }

    @Override
    public void onError(int what, int statusCode, String errorMessage, String userDef) {
        // 后台请求，失败不提示
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + errorMessage + "}/what{" + what + "}");
    }

    ///////////////////////////////// 广播 /////////////////////////////////

    @Override
    public String[] onInitReceive() {
        // Every action listed here needs a matching branch in onReceive, or it is dropped there.
        return new String[]{ACTION_SELECT_TAB, ACTION_UPDATE_UNREAD_NUM, ACTION_SHARE_DATA, ACTION_FINISH,
                ACTION_MARKET_PUB, ACTION_GETUI_CLIENT, ACTION_CONFLICT, ACTION_COMMUNITY_CHANGED, ACTION_ALERT_DIALOG};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        int what;
        // Maps each action to a handler code and leaves the work to exMessage; unknown actions
        // return without posting anything.
        if (ACTION_SELECT_TAB.equals(action)) {
            what = WHAT_MSG_SELECT_TAB;
        } else if (ACTION_UPDATE_UNREAD_NUM.equals(action)) {
            what = WHAT_MSG_UPDATE_UNREAD;
        } else if (ACTION_SHARE_DATA.equals(action)) {
            what = WHAT_MSG_SHARE_DATA;
        } else if (ACTION_FINISH.equals(action)) {
            what = WHAT_MSG_FINISH;
        } else if (ACTION_MARKET_PUB.equals(action)) {
            what = WHAT_MSG_MARKET_PUB;
        } else if (ACTION_GETUI_CLIENT.equals(action)) {
            what = WHAT_MSG_BIND_CLIENT;
        } else if (ACTION_CONFLICT.equals(action)) {
            what = WHAT_MSG_CONFLICT;
        } else if (ACTION_COMMUNITY_CHANGED.equals(action)) {
            what = WHAT_MSG_COMMUNITY_CHANGED;
        } else if (ACTION_ALERT_DIALOG.equals(action)) {
            what = WHAT_MSG_ALERT;
        } else {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        // The bundle may be null for actions sent without extras; exMessage checks for that.
        msg.obj = bundle;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        // Any object other than a Bundle is treated as no bundle.
        Bundle bundle = msg.obj instanceof Bundle ? (Bundle) msg.obj : null;
        switch (what) {
            case WHAT_MSG_SELECT_TAB:
                if (bundle != null) {
                    // A missing tab defaults to home and a missing sub index to -1, so a broadcast
                    // carrying only a tab selects it without choosing a sub-page.
                    selectTab(bundle.getInt(EXTRA_TAB, TAB_HOME), bundle.getString(EXTRA_SUB_TYPE),
                            bundle.getInt(EXTRA_SUB_INDEX, -1));
                }
                break;
            case WHAT_MSG_UPDATE_UNREAD:
                updateUnreadViews();
                // A plain refresh redraws from local counts; with isReload set, it also fetches
                // the counts from the server.
                if (bundle != null && bundle.getBoolean(EXTRA_IS_RELOAD, false)) {
                    getUnreadNum();
                }
                break;
            case WHAT_MSG_SHARE_DATA:
                if (bundle != null) {
                    // The class loader lets the Parcelable be rebuilt from the bundle; the
                    // isFinishing check keeps the dialog off a closing page.
                    bundle.setClassLoader(NetShareDataBean.class.getClassLoader());
                    NetShareDataBean shareData = bundle.getParcelable(EXTRA_SHARE_DATA);
                    if (shareData != null && !isFinishing()) {
                        SSSendShareDialog.getInstance().show(mActivity, shareData);
                    }
                }
                break;
            case WHAT_MSG_FINISH:
                finish();
                break;
            case WHAT_MSG_MARKET_PUB:
                // 发布二手后显示二手标签（列表由MarketMainFragment自行刷新）
                selectTab(TAB_MARKET, null, -1);
                break;
            case WHAT_MSG_BIND_CLIENT:
                if (bundle != null) {
                    bindGeTuiClient(bundle.getString(EXTRA_CLIENT_ID));
                }
                break;
            case WHAT_MSG_CONFLICT:
                // 账号在其他设备登录（用户信息与环信已由EasemobHxHelper退出）
                Toast.makeText(mContext, "您的账号已在其他设备登录，请重新登录", Toast.LENGTH_LONG).show();
                // Every tracked activity is closed first; then the login screen is started from
                // this page before it finishes itself.
                ExActivity.getInstance(mActivity).finishAll();
                WXLoginActivity.start(mActivity, 1);
                finish();
                break;
            case WHAT_MSG_COMMUNITY_CHANGED:
                // A community change only forwards a refresh to the home page; no tab is switched.
                FragmentHomeMain.sendBroadcastRefreshUI(mContext);
                break;
            case WHAT_MSG_ALERT:
                if (bundle != null) {
                    // Copies only the two alert fields into a new bundle for the alert screen.
                    Bundle alert = new Bundle();
                    alert.putString(EXTRA_ALERT_TEXT, bundle.getString(EXTRA_ALERT_TEXT));
                    alert.putString(EXTRA_ALERT_DATA, bundle.getString(EXTRA_ALERT_DATA));
                    AlertDialogActivity.start(mActivity, alert);
                }
                break;
        }
    }

    ///////////////////////////////// 点击 /////////////////////////////////

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.am_tv_tab_home:
                selectTab(TAB_HOME, null, -1);
                break;
            case R.id.am_tv_tab_question:
                selectTab(TAB_QUESTION, null, -1);
                break;
            case R.id.am_tv_tab_market:
                selectTab(TAB_MARKET, null, -1);
                break;
            case R.id.am_tv_tab_message:
                selectTab(TAB_MESSAGE, null, -1);
                break;
            case R.id.am_tv_tab_user:
                selectTab(TAB_USER, null, -1);
                break;
            case R.id.am_tv_msg_private:
                selectMessageSub(SUB_MSG_PRIVATE);
                break;
            case R.id.am_tv_msg_dynamic:
                selectMessageSub(SUB_MSG_DYNAMIC);
                break;
            case R.id.am_tv_msg_notice:
                selectMessageSub(SUB_MSG_NOTICE);
                break;
            // 发布弹窗（SSPublishWindow）：求助 / 推广 / 分享，交给邻里圈页面处理
            case R.id.fmu_tv_help:
            case R.id.fmu_tv_talk:
            case R.id.fmu_tv_share:
                // These clicks are forwarded only once the question fragment exists; before that
                // they do nothing.
                if (mQuestionFragment != null) {
                    mQuestionFragment.onClick(v);
                }
                break;
        }
    }
}

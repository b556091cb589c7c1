/*
 * Runs the question screen: a ViewPager with one FragmentQuestionSub page per category tab from
 * SSQuestionUtil, bound to a HomeTabPageIndicator, plus a community title, an invite button and a
 * novice-task floating panel. Setup runs through the base-class hooks in order: exInitBundle,
 * exInitLayout, exInitView, then exInitAfter, and the last of these builds the tabs, the pages and
 * the adapter. Broadcasts arrive in onReceive, are reposted to mHandler and are handled in
 * exMessage. There they can switch the selected tab, hide the panel or start a community change.
 * Network replies come back through onSuccess and onError, keyed by the request codes, and a saved
 * community change restarts MainActivity.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseTabFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommunity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNoDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetParentCommList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestionTab;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSignList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionPublicSendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FragmentUserMain;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.NoviceTaskActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSListCacheUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSOperationDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserSignDialog;
import com.selvoza.android.sixsixneighborhoods.widget.ext.HomeTabPageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * mQuestionTabs, mFragments and mCurrentIndex are shared by the pager listeners, the adapter and
 * exMessage, so the two lists must stay the same length and in the same order.
 */
public class FragmentQuestionMain extends SSBaseTabFragment implements View.OnClickListener, ExNetIble, ExReceiveIble {

    public static final String TAG = FragmentQuestionMain.class.getSimpleName();

    private static final String TYPE_ME = "typeMe";
    private static final String TYPE_ADD = "typeAdd";

    /** Action标识 */
    public static final String ACTION_SELECT_TAB_BY_TYPE = TAG + "select_tab_by_type";
    public static final String ACTION_HIDE_NOVICE = TAG + "select_tab_by_type";
    public static final String ACTION_CHANGE_COMMUNITY = TAG + ".change.community";

    public static final String EXTRA_QUESTION_CATEGORY = TAG + "question_category";
    public static final String EXTRA_COMMUNITY_ID = TAG + ".community.id";
    public static final String EXTRA_GROUP_ID = TAG + ".group.id";

    /** MESSAGE标识 */
    private static final int WHAT_MESSAGE_SELECT_TAB_BY_TYPE = 1000;
    /**
     * The handler message codes sit in the 1000 range, apart from the network request codes below,
     * so the exMessage and onSuccess switches each see only their own values.
     */
    private static final int WHAT_MSG_HIDE_NOVICE = 1001;
    private static final int WHAT_MSG_CHANGE_COMMUNITY = 1002;

    /**
     * These request codes are given to requestGet and come back as what in onInitNet, onSuccess
     * and onError, where they select the parameters and the parsing.
     */
    private static final int WHAT_ACCOUNT_SIGN_IN_USER = 1;// 签到
    private static final int WHAT_GET_APP_STATISTICS = 2;// 签到日期
    private static final int WHAT_GET_PARENT_COMM_LIST = 3;// 获取多小区列表
    private static final int WHAT_DO_USER_SET_COMMUNITY = 4;// 设置默认小区
    private static final int WHAT_SET_COMMUNITY_AND_GO_FAMILY = 5;// 设置默认小区并去家庭群
    private static final int WHAT_GET_CATEGORY_TAB = 6;

    @ViewInject(R.id.input_container_layout)
    private View mRootView;
    @ViewInject(R.id.tv_title)
    private TextView mTitleView;
    @ViewInject(R.id.tv_invite_btn)
    private View mInviteBtn;

    /** 新手任务浮窗 */
    @ViewInject(R.id.fmq_rl_novice_task)
    private View mNoviceContainer;
    @ViewInject(R.id.fmq_novice_close)
    private View mNoviceCloseBtn;

    // 问题列表页面
    @ViewInject(R.id.fsq_iv_sort)
    public ImageView mIvListSort;
    /**
     * Set by changeCurrentIndex on each selection and read by gotoTop to scroll the visible list.
     */
    private SSBaseFragment mCurFragment;
    /**
     * Survives across initFragments calls; exMessage writes it before moving the pager, and
     * changeCurrentIndex keeps it in step with swipes.
     */
    private int mCurrentIndex = 0;
    /**
     * Built by initSubView in the same order as mQuestionTabs; the adapter's getItem and
     * changeCurrentIndex index into it directly.
     */
    private ArrayList<SSBaseFragment> mFragments;

    @ViewInject(R.id.fmq_tpi_indicator)
    private HomeTabPageIndicator mTpiTops;// 话题模块标签
    @ViewInject(R.id.fmq_vp_content)
    private ViewPager mVpContent;

    /**
     * Filled by the sign-in reply and read when the statistics reply arrives; getUserScore is
     * called only from the sign-in success branch, so the list is set first.
     */
    private NetSignList netSignList;

    /** 标签栏目 */
    private ArrayList<NetQuestionTab> mQuestionTabs = new ArrayList<>();

    /**
     * Shown as a placeholder in exInitView and hidden once initFragments has the tab list.
     */
    @ViewInject(R.id.rl_empty_view)
    private SSRefreshLayout mEmptyView;

    /** 发送给页面来选择不同类型的tab */
    public static void sendBroadcastOfSelectTabByType(Context context, String tabType) {
        // tabType is compared against each NetQuestionTab.category in exMessage; a type with no
        // matching tab leaves the current tab unchanged.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_CATEGORY, tabType);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_SELECT_TAB_BY_TYPE, bundle);
    }

    /** 通知本页面隐藏新手任务的浮动框 */
    public static void sendBroadcastHideNovice(Context context) {
        // Carries no extras, because the hide action needs no data.
        ExAndroid.getInstance(context).sendBroadcast(ACTION_HIDE_NOVICE, null);
    }

    /** 通知本页面切换用户既定小区状态 */
    public static void sendBroadcastChangeCommunity(Context context, String communityId, String groupId) {
        // An empty community id sends nothing. The group id is added only when it is non-empty,
        // and exMessage uses its presence to choose between a plain community change and changing
        // then opening the family group.
        if (ExIs.getInstance().isEmpty(communityId)) return;

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_COMMUNITY_ID, communityId);

        if (!ExIs.getInstance().isEmpty(groupId)) {
            bundle.putString(EXTRA_GROUP_ID, groupId);
        }

        ExAndroid.getInstance(context).sendBroadcast(ACTION_CHANGE_COMMUNITY, bundle);
    }

    @Override
    protected void exInitBundle() {
        // Passes this fragment twice, once for each callback interface it implements (network and
        // receive). The list cache is initialised before any page can use it.
        initIble(this, this, null);
        SSListCacheUtil.getInstance().init();
    }

    @Override
    protected View exInitLayout(LayoutInflater inflater, ViewGroup container) {
        // Wraps the activity in the PageIndicatorDefaults theme and clones the inflater, so the
        // indicator in this layout picks up that style without changing the caller's inflater.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.PageIndicatorDefaults);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        return localInflater.inflate(R.layout.fragment_main_question, container, false);
    }

    @Override
    protected void exInitView(View view) {
        mInviteBtn.setOnClickListener(this);
        // This chain assumes a logged-in user whose userInfo already holds a community.
        mTitleView.setText(SSApplication.getInstance().getAdminUser().userInfo.community.communityName);

        // The key has the form "day-uid", for example "D-42" for day string D and uid 42. It
        // matches the value stored under "sign_data" after the sign dialog is shown in onSuccess.
        String signData = SSExtUtil.getDayStr() + "-" + SSApplication.getInstance().getAdminUser().uid;
        if (signData.equals(ExPerference.getInstance(mActivity).getString("sign_data"))) { //如果今天签到了不用再请求签到统计日期
        }

        mNoviceCloseBtn.setOnClickListener(this);
        mNoviceContainer.setOnClickListener(this);
        initNoviceTask();

        // Holds the placeholder state until exInitAfter loads the tabs.
        mEmptyView.show();
        // 加载标签栏目
        mEmptyView.setVisibility(true, false, false);
    }

    private void initNoviceTask() {
        /*新手任务页面引导浮窗*/
        try {
            // Hidden first, so an unmet condition or an exception inside the try leaves the panel
            // hidden.
            mNoviceContainer.setVisibility(View.GONE);
            // 1.判断用户是否进入过新手任务页面
            // 2.判断该账号，是否在该设备上，显示过浮窗
            if (SSApplication.getInstance().getAdminUser().userInfo.taskFlag) {
                String noviceTaskWindow = ExPerference.getInstance(mActivity).getString("novice_task_window", "");
                // The stored value is a list of uids, each followed by ";". Prefixing ";" lets the
                // first entry match too. For example, stored "12;345;" becomes ";12;345;": uid 345
                // matches, but uid 45 does not, because ";45;" is absent.
                if (!(";" + noviceTaskWindow).contains(";" + SSApplication.getInstance().getAdminUser().uid + ";")) {
                    mNoviceContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void exInitAfter() {
        // Builds the pager only after the views are injected and set up in exInitView.
        initFragments();
    }

    private void initFragments() {
        // Clears before adding, so a repeated call rebuilds from the current tab list instead of
        // appending duplicates.
        mQuestionTabs.clear();
        mQuestionTabs.addAll(SSQuestionUtil.getInstance().getTabs());

        mEmptyView.hide();

        // Must run before the adapter is set and before changeCurrentIndex, both of which read
        // mFragments by index.
        initSubView();
        // 首先对TabPageIndicator进行设置
        mTpiTops.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changeCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changeCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        QuestionSubPageAdapter adapter = new QuestionSubPageAdapter(getChildFragmentManager());
        mVpContent.setAdapter(adapter);
        // 绑定
        mTpiTops.setViewPager(mVpContent);

        // 只有两个标签时，给标签栏加左右边距
        if (mQuestionTabs.size() == 2) {
            // With exactly two tabs, 60dp of padding on each side, converted to pixels, pulls the
            // two labels toward the centre.
            int dip = ExConvert.getInstance().getDip2Px(mActivity, 60f);
            mTpiTops.setPadding(dip, 0, dip, 0);
        }

        // A limit equal to the tab count keeps every page alive on both sides of the current one,
        // so switching tabs does not destroy and rebuild lists.
        mVpContent.setOffscreenPageLimit(mQuestionTabs.size());
        // 显示当前条目
        mVpContent.setCurrentItem(mCurrentIndex, true);
        // Called directly because setting the item the pager already shows may not fire
        // onPageSelected. It needs at least one tab, since it reads mFragments.get(index).
        changeCurrentIndex(mCurrentIndex);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            /*根据类型，选择标签*/
            case WHAT_MESSAGE_SELECT_TAB_BY_TYPE:
                // Scans every tab, so if two tabs share a category the last one wins; with no
                // match, mCurrentIndex keeps its previous value.
                Bundle extras = (Bundle) msg.obj;
                if (extras != null) {
                    String tabType = extras.getString(EXTRA_QUESTION_CATEGORY, "");
                    // 根据Vpcontent 在fragments种的序号，选择展示哪一个
                    for (int i = 0; i < mQuestionTabs.size(); i++) {
                        if (mQuestionTabs.get(i).category.equals(tabType)) {
                            mCurrentIndex = i;
                        }
                    }

                    // 显示选中的条目
                    mVpContent.setCurrentItem(mCurrentIndex, true);
                }

                return;

            case WHAT_MSG_HIDE_NOVICE: // 某个模块通知我隐藏新手任务的浮动框
                // Guarded because the message can be handled when the injected view is not
                // present.
                if (mNoviceContainer != null) mNoviceContainer.setVisibility(View.GONE);
                break;
            /* 通知本页面切换用户既定小区状态 */
            case WHAT_MSG_CHANGE_COMMUNITY:
                // Requests are made only for a non-empty community id. A group id switches to the
                // variant that also opens the family group after saving.
                Bundle data = (Bundle) msg.obj;
                if (data != null) {
                    String communityId = data.getString(EXTRA_COMMUNITY_ID);
                    String goFamily = data.getString(EXTRA_GROUP_ID);
                    if (!ExIs.getInstance().isEmpty(communityId)) {
                        if (ExIs.getInstance().isEmpty(goFamily)) {
                            changeCommunity(communityId);
                        } else {
                            changeCommunityGoFamily(communityId, goFamily);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // The request codes share one parameter set, except the category-tab request, which uses
        // the variant that includes the token.
        switch (what) {
            case WHAT_ACCOUNT_SIGN_IN_USER:
            case WHAT_GET_APP_STATISTICS:
            case WHAT_GET_PARENT_COMM_LIST:
            case WHAT_DO_USER_SET_COMMUNITY:
            case WHAT_SET_COMMUNITY_AND_GO_FAMILY:
                return SSGenerateNet.getInstance().generateParamExt();
            case WHAT_GET_CATEGORY_TAB:
                return SSGenerateNet.getInstance().generateParamExtToken();
        }
        // Unknown codes get no extra parameters.
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String back) {
        // Every reply is logged with its code and cache flag before anything else happens.
        ExLog.getInstance().e(TAG + " ====> isCache:{" + isCache + "}/what:{" + what + "}/result:{" + result + "}");
        // An empty body is dropped silently, with no toast.
        if (ExIs.getInstance().isEmpty(result)) return;

        // Only status 1 counts as success; any other status is logged and its server message is
        // shown as a toast, and an unparsable body is only logged.
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance()
                        .e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
            }
            return;
        }

        switch (what) {
            case WHAT_ACCOUNT_SIGN_IN_USER:
                // 1.签到Net
                netSignList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetSignList.class);
                FragmentUserMain.sendBroadcastRefreshUI(mActivity);
                // 取签到统计
                getUserScore();
                break;
            case WHAT_GET_APP_STATISTICS:
                NetNoDataBean dataBean = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetNoDataBean.class);
                // The dialog is shown only when statistics parsed and the sign list has dates.
                // Afterwards "day-uid" is stored, which is the key exInitView compares against.
                if (dataBean != null && !ExIs.getInstance().isEmpty(netSignList.dateList)) {
                    // 弹出签到框
                    SSUserSignDialog.getInstance().showSignUser(mActivity, mRootView, netSignList, dataBean.score);
                    String signData = SSExtUtil.getDayStr() + "-" + SSApplication.getInstance().getAdminUser().uid;
                    ExPerference.getInstance(mActivity).putString("sign_data", signData);
                }
                break;
            case WHAT_GET_PARENT_COMM_LIST:
                NetParentCommList commList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetParentCommList.class);
                break;
            case WHAT_DO_USER_SET_COMMUNITY:
            case WHAT_SET_COMMUNITY_AND_GO_FAMILY:
                // Both community-change codes save the same way, but only when the reply has a
                // non-empty objId. The user info is written to the database before MainActivity
                // restarts, so the restarted screen reads the new community.
                NetCommunity community = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetCommunity.class);
                if (community != null && !ExIs.getInstance().isEmpty(community.objId)) {
                    SSApplication.getInstance().getAdminUser().userInfo.community = community; // 保存内容
                    SSApplication.getInstance().getAdminUser().userInfo.communityWay = 1;
                    SSApplication.getInstance().saveUserInfoToDB();

                    // A plain change just restarts MainActivity. The family-group variant passes
                    // back as notice data, with a start type telling MainActivity to open the
                    // family group.
                    if (what == WHAT_DO_USER_SET_COMMUNITY) {
                        MainActivity.start(mActivity);
                    } else {
                        // 显示群详情
                        Bundle bundle = new Bundle();
                        bundle.putString(MainActivity.EXTRA_GETUI_NOTICE_DATA, back);
                        bundle.putString(MainActivity.EXTRA_BUNDLE_START_TYPE, "familyGrouptypeLoading");
                        MainActivity.start(mActivity, bundle);
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String back) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        // Failures of the category-tab request are only logged; every other request also shows a
        // network-error toast.
        switch (what) {
            case WHAT_GET_CATEGORY_TAB:
                break;
            default:
                SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        // The three actions this fragment listens for; onReceive matches against these strings.
        return new String[]{ACTION_SELECT_TAB_BY_TYPE, ACTION_HIDE_NOVICE, ACTION_CHANGE_COMMUNITY};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        // Each action is reposted to mHandler, so the UI work runs in exMessage. The two actions
        // that carry data are dropped when the intent has no extras.
        if (action.equals(ACTION_SELECT_TAB_BY_TYPE) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_SELECT_TAB_BY_TYPE;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_HIDE_NOVICE)) {
            mHandler.sendEmptyMessage(WHAT_MSG_HIDE_NOVICE);
        } else if (action.equals(ACTION_CHANGE_COMMUNITY) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MSG_CHANGE_COMMUNITY;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDetach() {
        try {
            // Uses reflection to null the support Fragment's private child manager before
            // super.onDetach, so a later attach creates a new one. If the library lacks this
            // field, the lookup throws and is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invite_btn:
                InventingGiftActivity.start(mActivity, "102");
                break;
            case R.id.fmq_rl_novice_task: // 跳往新手任务
                // The panel is hidden for this session only; unlike the close button, nothing is
                // stored, so it can appear again next time.
                mNoviceContainer.setVisibility(View.GONE);
                NoviceTaskActivity.start(mActivity);
                SSClickUtil.clickEvent(mActivity, 42, "新手任务悬浮框");
                break;
            case R.id.fmq_novice_close: // 关闭
                mNoviceContainer.setVisibility(View.GONE);
                // Appends the uid and ";" only once, for example "" becomes "7;" and then "7;9;".
                // initNoviceTask then never shows the panel for this account on this device again.
                String noviceTaskWindow = ExPerference.getInstance(mActivity).getString("novice_task_window", "");
                if (!(";" + noviceTaskWindow).contains(";" + SSApplication.getInstance().getAdminUser().uid + ";")) {
                    ExPerference.getInstance(mActivity).putString("novice_task_window",
                            noviceTaskWindow + SSApplication.getInstance().getAdminUser().uid + ";");
                }
                break;

            case R.id.fmu_tv_help:
                // The three posting buttons follow one pattern. Each dismisses the add dialog and
                // checks the "authPostQuestion" permission. Without it, the verification screen
                // opens; with it, the publish screen opens with a title, a hint and a type string.
                SSOperationDialog.getInstance().dismissAddDialog();
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authPostQuestion")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    break;
                }
                QuestionPublicSendActivity.start(mActivity, getResources().getString(R.string.tab_question),
                        getResources().getString(R.string.hint_help), "question");
                break;
            case R.id.fmu_tv_talk:
                SSOperationDialog.getInstance().dismissAddDialog();
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authPostQuestion")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    break;
                }
                QuestionPublicSendActivity.start(mActivity, getResources().getString(R.string.tab_advertisement),
                        getResources().getString(R.string.hint_advertisement), "advertisement");
                break;
            case R.id.fmu_tv_share:
                SSOperationDialog.getInstance().dismissAddDialog();
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authPostQuestion")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    break;
                }
                QuestionPublicSendActivity.start(mActivity, getResources().getString(R.string.tab_share),
                        getResources().getString(R.string.hint_share), "share");
                break;
        }
    }

    //************************************Question************************************//

    private void initSubView() {
        // Creates one sub-page per tab, passing the tab's category as an argument, so mFragments
        // matches mQuestionTabs index for index.
        mFragments = new ArrayList<>();
        for (int i = 0, size = mQuestionTabs.size(); i < size; i++) {
            FragmentQuestionSub questionFragmentSub = new FragmentQuestionSub();
            Bundle bundle = new Bundle();
            bundle.putString(FragmentQuestionSub.EXTRA_CATEGORY, mQuestionTabs.get(i).category);
            questionFragmentSub.setArguments(bundle);
            mFragments.add(questionFragmentSub);
        }
    }

    public void changeCurrentIndex(int index) {
        // Only the neighbours of the selected page are marked user-visible. For index 0 of three
        // pages, prev is -1 and is skipped, and page 1 is marked.
        int prev = index - 1;
        int next = index + 1;

        mCurFragment = mFragments.get(index);
        mCurrentIndex = index;

        if (prev >= 0) {
            Fragment prevFragment = mFragments.get(prev);
            if (prevFragment != null) {
                prevFragment.setUserVisibleHint(true);
            }
        }
        if (next < mFragments.size()) {
            Fragment nextFragment = mFragments.get(next);
            if (nextFragment != null) {
                nextFragment.setUserVisibleHint(true);
            }
        }
        // The default event id and label apply to every category except "around" and "parent",
        // including when the index is out of range and categary stays null.
        int id = 85;
        String name = "本小区(3.1)";
        String categary = null;
        if (mCurrentIndex >= 0 && mCurrentIndex < mQuestionTabs.size()) {
            categary = mQuestionTabs.get(mCurrentIndex).category;
        }

        if ("around".equals(categary)) {
            id = 86;
            name = "周边小区(3.1)";
        } else if ("parent".equals(categary)) {
            id = 87;
            name = "父母小区(3.1)";
        }
        SSClickUtil.clickEvent(mActivity, id, name);
    }

    /** 列表返回头部 */
    public void gotoTop() {
        if (mCurFragment != null && mCurFragment instanceof FragmentQuestionSub) {
            ((FragmentQuestionSub) mCurFragment).goToTop();
        }
    }

    /** 开始列表菜单动画 */
    public void startSortAnimation() {
        mIvListSort.clearAnimation();
        // A full turn about the image's own centre, 500 ms per turn; a repeat count of -1 is
        // Animation.INFINITE, so it spins until cleared.
        RotateAnimation anim = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        anim.setRepeatCount(-1);
        mIvListSort.startAnimation(anim);
    }

    /** 停止列表菜单动画 */
    public void stopSortAnimation() {
        // Clearing is delayed by 500 ms, the length of one turn, so a stop right after a start
        // still shows some spin.
        mIvListSort.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvListSort.clearAnimation();
            }
        }, 500);
    }

    /**
     * QuestionSubPageAdapter - 问题列表适配
     */
    class QuestionSubPageAdapter extends FragmentPagerAdapter {
        public QuestionSubPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no existing fragment for the
            // position, so returning the prebuilt instance keeps mFragments in use.
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position is always below getCount(), so the modulo leaves it unchanged.
            return mQuestionTabs.get(position % mQuestionTabs.size()).name;
        }

        @Override
        public int getCount() {
            // The page count follows mQuestionTabs, which must match the size of mFragments.
            return mQuestionTabs.size();
        }
    }

    /** 获取签到统计数据 */
    private void getUserScore() {
        // The user's token fills the <token> placeholder in the path template; the reply arrives
        // in onSuccess as WHAT_GET_APP_STATISTICS.
        requestGet(SSUserNet.getInstance().getMyAppStatistics("users/getMyAppStatistics/<token>/",
                SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_APP_STATISTICS, true);
    }

    /**
     * 获取用户所属多小区列表<br>
     */
    private void getParentCommList() {
        requestGet(SSUserNet.getInstance().getMyAppStatistics("users/userCommunityList/<token>/",
                SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_PARENT_COMM_LIST, true);
    }

    /**
     * 切换小区<br>
     *
     * @param communityId
     */
    private void changeCommunity(String communityId) {
        // The community id and the admin user's token fill the two path placeholders; on success
        // the community is saved and MainActivity restarts.
        requestGet(SSUserNet.getInstance().getActionUserDoSetCommunity("users/setUserCommunityNew/<communityId>/<token>/",
                communityId, SSApplication.getInstance().getAdminUser().token), WHAT_DO_USER_SET_COMMUNITY, true);
    }

    /**
     * 切换小区并去家庭群<br>
     * @param communityId
     */
    private void changeCommunityGoFamily(String communityId, String objId) {
        // Same request as changeCommunity, but with its own code and objId passed as the trailing
        // argument, so onSuccess takes the family-group branch.
        requestGet(SSUserNet.getInstance().getActionUserDoSetCommunity("users/setUserCommunityNew/<communityId>/<token>/",
                communityId, SSApplication.getInstance().getAdminUser().token), WHAT_SET_COMMUNITY_AND_GO_FAMILY, true,
                objId);
    }
}

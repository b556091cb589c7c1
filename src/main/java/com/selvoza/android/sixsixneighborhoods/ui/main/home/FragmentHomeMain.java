/*
 * Builds the home tab: a title bar, an auto-scrolling banner pager, a notice row and shortcut
 * tiles that open other screens. After setup, init() sends two GET requests (banner and notice),
 * and their responses come back through onSuccess or onError, keyed by the WHAT_HOME_* codes.
 * mLoadOverNum counts finished responses so the pull-to-refresh spinner stops once both have
 * arrived. Broadcasts sent through the static helpers reach onReceive, which forwards them to
 * mHandler; exMessage then reloads the community title and calls init() again. mRun and
 * mCImagePosition together drive the banner's timed paging on the same handler.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.indicator.CirclePageIndicator;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshScrollView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.BannerPagerAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSHomeNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetBannerList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeNotice;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeUserTopList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSpecialList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.search.QaSearchActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.CommunityFriendsActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ExportActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyCommunityActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ScoreMarketInitActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.want.IWantStartActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class FragmentHomeMain extends SSBaseFragment
        implements ExNetIble, ExReceiveIble, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
    public static final String TAG = FragmentHomeMain.class.getSimpleName();

    /**
     * Action names are prefixed with TAG so they do not clash with broadcasts from other screens
     * that share the same ExAndroid sender.
     */
    public static final String ACTION_REFRESH_UI = TAG + "refresh_ui";
    public static final String ACTION_UPDATE_QUESTION_PRAISE_NUM = TAG + "update_question_praise_num";
    public static final String ACTION_UPDATE_QUESTION_COMMENT_NUM = TAG + "update_question_comment_num";
    public static final String ACTION_DELETE_QUESTION_OBEJCT = TAG + "add_delete_object";

    /**
     * Bundle keys written by the static senders below, also prefixed with TAG.
     */
    public static final String EXTRA_QUESTION_ID = TAG + "question_id";
    public static final String EXTRA_QUESTION_PRAISE_COUNT = TAG + "question_praise_count";
    public static final String EXTRA_QUESTION_COMMENT_COUNT = TAG + "question_comment_count";
    public static final String EXTRA_QUESTION_IS_PRAISE = TAG + "question_is_praise";

    /**
     * Rebuilt on every loadBanner call, so it always holds the most recently applied banner list.
     */
    private BannerPagerAdapter mBannerAdapter;

    /**
     * Index of the banner page currently shown, shared by the page-change listener and mRun so
     * that manual swipes and automatic paging stay in step; mImageNum is the banner count that
     * mRun wraps at.
     */
    private int mCImagePosition;
    private int mImageNum;

    /**
     * Passed to requestGet by init(): false for the first load from exInitAfter, true for loads
     * caused by a refresh broadcast or a pull-down.
     */
    private boolean mIsRefresh;

    /**
     * Count of home responses received since the last stopRefreshing(), which resets it to 0.
     */
    private int mLoadOverNum;

    /**
     * Number of requests init() sends; when mLoadOverNum reaches it the refresh view is completed.
     */
    private static final int CONSTANT_REQUEST_NUM = 2;

    /**
     * Request codes: each one selects a cache key in onInitNet and a parsing branch in onSuccess.
     */
    private static final int WHAT_HOME_GET_BANNER_LIST = 1;
    private static final int WHAT_HOME_GET_HOME_NOTICE = 2;
    private static final int WHAT_HOME_GET_QUESTION_LIST = 3;
    private static final int WHAT_HOME_GET_SPECIAL_LIST = 4;
    private static final int WHAT_HOME_GET_USER_TOP_LIST = 5;
    private static final int WHAT_ACCOUNT_SIGN_IN = 10;

    private Map<String, View> mQuestionViews = new HashMap<>();

    /**
     * Handler message codes, kept apart from the request codes above.
     */
    private static final int WHAT_MESSAGE_REFRESH_UI = 1000;
    private static final int WHAT_MESSAGE_UPDATE_PRAISE_NUM = 1001;
    private static final int WHAT_MESSAGE_UPDATE_COMMENT_NUM = 1002;

    /**
     * Asks every registered home fragment to reload its community title, banner and notice; the
     * broadcast carries no extras.
     */
    public static void sendBroadcastRefreshUI(Context context) {
        ExAndroid.getInstance(context).sendBroadcast(ACTION_REFRESH_UI, null);
    }

    /**
     * Sends a question id, its new praise count and a true praised flag under
     * ACTION_UPDATE_QUESTION_PRAISE_NUM.
     */
    public static void sendBroadcastOfPraise(Context context, String questionId, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        bundle.putString(EXTRA_QUESTION_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_QUESTION_IS_PRAISE, true);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_QUESTION_PRAISE_NUM, bundle);
    }

    /**
     * Same action and keys as sendBroadcastOfPraise, but the praised flag is false, so a receiver
     * can tell the two apart only by EXTRA_QUESTION_IS_PRAISE.
     */
    public static void sendBroadcastOfUnPraise(Context context, String questionId, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        bundle.putString(EXTRA_QUESTION_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_QUESTION_IS_PRAISE, false);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_QUESTION_PRAISE_NUM, bundle);
    }

    /**
     * Sends the question id and its new comment count; no praised flag is included.
     */
    public static void sendBroadcastOfComment(Context context, String questionId, String commentCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        bundle.putString(EXTRA_QUESTION_COMMENT_COUNT, commentCount);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_QUESTION_COMMENT_NUM, bundle);
    }

    /**
     * Sends only the question id. onInitReceive does not list this action, so this fragment never
     * receives it.
     */
    public static void sendBroadcastOfDelete(Context context, String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_DELETE_QUESTION_OBEJCT, bundle);
    }

    @ViewInject(R.id.fmh_rl_notice)
    private RelativeLayout mLlNotice;

    @ViewInject(R.id.fmh_tv_notice_title)
    private TextView mNoticeTitle;

    @ViewInject(R.id.fmh_rl_banner)
    private RelativeLayout mRlBanner;

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;

    @ViewInject(R.id.input_container_layout)
    private View mRootView;

    @ViewInject(R.id.fmh_pslv_content)
    private PullToRefreshScrollView mPslvContent;

    @ViewInject(R.id.fmh_vp_pager)
    private ViewPager mVpImages;

    @ViewInject(R.id.fmh_cpi_indicator)
    private CirclePageIndicator mCpiIndicator;

    @ViewInject(R.id.fmh_rl_item_community)
    private View mCommunityItem;

    @ViewInject(R.id.fmh_rl_item_neighbor)
    private View mNeighborItem;

    @ViewInject(R.id.fmh_rl_item_talent)
    private View mTalentItem;

    @ViewInject(R.id.fmh_rl_item_shop)
    private View mShopItem;

    @ViewInject(R.id.fmh_tv_iwant)
    private TextView mTvIWant;

    @ViewInject(R.id.fmh_tv_special)
    private TextView mTvSpecial;

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_main_home;
    }

    @Override
    protected void exInitBundle() {
        // Registers this fragment as both the network callback and the broadcast receiver;
        // onInitNet and onInitReceive supply the details.
        initIble(this, this, null);
    }

    @Override
    protected void exInitView(View rootView) {
        // The title bar has no back action on this tab, and its extra button becomes a search
        // shortcut.
        mTbTitle.setBack("", false);
        mTbTitle.setVisibility(View.VISIBLE);
        mTbTitle.setTitle(R.string.layout_tab_home, true);
        mTbTitle.getExt().setVisibility(View.VISIBLE);
        mTbTitle.getExt().setBackgroundResource(R.drawable.view_home_search);
        mTbTitle.getExt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QaSearchActivity.start(getActivity(), null);
            }
        });

        mTvIWant.setOnClickListener(this);
        mTvSpecial.setOnClickListener(this);

        mPslvContent.setOnRefreshListener(this);

        mNeighborItem.setOnClickListener(this);
        mTalentItem.setOnClickListener(this);
        mCommunityItem.setOnClickListener(this);
        mShopItem.setOnClickListener(this);

        // Banner and notice stay hidden until loadBanner or loadNotice has data for them.
        mRlBanner.setVisibility(View.GONE);
        mLlNotice.setVisibility(View.GONE);

        // The two top tiles share the screen width and keep a 373:236 width-to-height ratio.
        int screenWidth = ExDevice.getInstance().getResolutionWidth(mActivity);

        if (screenWidth > 0) {
            // Integer math, in this order: for a width of 1080, (1080 - 4) / 2 = 538, then 538 *
            // 236 = 126968, and 126968 / 373 = 340 pixels. A width of 0 or less skips the sizing.
            int height = (screenWidth - 4) / 2 * 236 / 373;

            mTvIWant.setHeight(height);
            mTvSpecial.setHeight(height);
        }
    }

    @Override
    protected void exInitAfter() {
        // The first load is not a refresh; init() sends both home requests.
        mIsRefresh = false;
        init();
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MESSAGE_REFRESH_UI:
                // The logo is hidden by default and is shown only when the app config enables it
                // and the community has a logo URL. The color is a placeholder until the image has
                // loaded.
                mTbTitle.getImageViewTitle().setVisibility(View.GONE);
                if (SSApplication.getInstance().getAppConfig().logoShow && !ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.community.communityLogo)) {
                    mTbTitle.getImageViewTitle().setVisibility(View.VISIBLE);
                    mTbTitle.getImageViewTitle().setImageResource(R.color.ss_image_bg);
                    SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(SSApplication.getInstance().getAdminUser().userInfo.community.communityLogo), mTbTitle.getImageViewTitle());
                }
                mTbTitle.setTitle(SSApplication.getInstance().getAdminUser().userInfo.community.communityName, true);
                // Hiding both sections turns off the cache guard in loadBanner and loadNotice, so
                // cached data for the new community is shown again instead of being skipped.
                mRlBanner.setVisibility(View.GONE);
                mLlNotice.setVisibility(View.GONE);
                mIsRefresh = true;
                init();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the banner forward one page every 4000 ms while there are at least two images. Example
     * with 3 images: at position 2 it is set to -1, then pre-incremented to 0, so paging wraps
     * back to the first image.
     */
    private Runnable mRun = new Runnable() {
        @Override
        public void run() {

            if (mVpImages == null) return;

            if (mImageNum > 1) {
                // The wrap has to happen before the pre-increment below, otherwise the index would
                // move past the last page.
                if (mCImagePosition == (mImageNum - 1)) mCImagePosition = -1;
                mVpImages.setCurrentItem(++mCImagePosition);
                // Removing any pending run before posting again leaves one scheduled run, even
                // when loadBanner has started the task twice (once from cache, once from the
                // network).
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 4000);
            }
        }
    };

    @Override
    public Map<String, String> onInitNet(int what) {
        // Each home request gets a different cache key, so cached responses never mix. Codes not
        // listed return null.
        Map<String, String> map = null;
        switch (what) {
            //轮播
            case WHAT_HOME_GET_BANNER_LIST:
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "home_banner");
                break;
            //社区公告
            case WHAT_HOME_GET_HOME_NOTICE:
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "home_notice");
                break;
            //热门问答
            case WHAT_HOME_GET_QUESTION_LIST:
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "home_question");
                break;
            //优惠查找
            case WHAT_HOME_GET_SPECIAL_LIST:
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "home_special");
                break;
            //活跃用户
            case WHAT_HOME_GET_USER_TOP_LIST:
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "home_user_top");
                break;
            // The sign-in request uses the plain parameters, without a cache key.
            case WHAT_ACCOUNT_SIGN_IN:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        // Every response is logged, from cache or from the network, before it is parsed.
        ExLog.getInstance().e(TAG + " ====> isCache:{" + isCache + "}/what:{" + what + "}/result:{" + result + "}");
        switch (what) {
            case WHAT_HOME_GET_BANNER_LIST:
            case WHAT_HOME_GET_HOME_NOTICE:
            case WHAT_HOME_GET_QUESTION_LIST:
            case WHAT_HOME_GET_SPECIAL_LIST:
            case WHAT_HOME_GET_USER_TOP_LIST:
                // Counted before the result is parsed, so an empty or failed body still moves the
                // counter toward CONSTANT_REQUEST_NUM.
                mLoadOverNum++;
                if (mLoadOverNum == CONSTANT_REQUEST_NUM) stopRefreshing();
                break;
        }
        // An empty result is only counted, never parsed.
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // A status of 1 means success. The generic data payload is converted back to JSON with
            // Gson and then parsed into the typed entry class for the request.
            if (net != null && net.result.status == 1) {
                stopRefreshing();
                switch (what) {
                    case WHAT_HOME_GET_BANNER_LIST:
                        // A banner result that cannot be parsed is ignored; loadBanner itself
                        // returns early on a null or empty list.
                        NetBannerList bannerList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetBannerList.class);
                        if (bannerList != null) loadBanner(bannerList.banner, isCache);
                        break;
                    case WHAT_HOME_GET_HOME_NOTICE:
                        NetHomeNotice homeNotice = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetHomeNotice.class);
                        if (homeNotice != null) loadNotice(homeNotice, isCache);
                        break;
                    case WHAT_HOME_GET_QUESTION_LIST:
                        break;
                    case WHAT_HOME_GET_SPECIAL_LIST:
                        NetSpecialList specialList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetSpecialList.class);
                        break;
                    case WHAT_HOME_GET_USER_TOP_LIST:
                        NetHomeUserTopList homeUserTopList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetHomeUserTopList.class);
                        break;
                }
            } else if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        // Network errors show one generic toast and end the refresh, whatever the request code.
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
        stopRefreshing();
    }

    @Override
    public String[] onInitReceive() {
        // Only these three actions reach onReceive.
        return new String[]{ACTION_REFRESH_UI, ACTION_UPDATE_QUESTION_COMMENT_NUM, ACTION_UPDATE_QUESTION_PRAISE_NUM};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();

        Bundle bundle = intent.getExtras();

        // Broadcasts are passed to mHandler as messages, so the UI work in exMessage runs on the
        // handler's thread.
        if (action.equals(ACTION_REFRESH_UI)) {
            mHandler.sendEmptyMessage(WHAT_MESSAGE_REFRESH_UI);
        }

        // Praise and comment updates are forwarded only when the intent has extras; the bundle
        // becomes the message object.
        if (action.equals(ACTION_UPDATE_QUESTION_PRAISE_NUM) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_PRAISE_NUM;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }

        if (action.equals(ACTION_UPDATE_QUESTION_COMMENT_NUM) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_UPDATE_COMMENT_NUM;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any screen is started.
        if (SSExtUtil.getInstance().isFastDoubleClick()) return;

        switch (v.getId()) {
            case R.id.pub_tv_back:
                CommunityFriendsActivity.start(mActivity, false);
                break;
            case R.id.pub_tv_ext:
                QaSearchActivity.start(getActivity(), null);
                break;
            case R.id.fmh_rl_notice:
                // The tag is the notice set by loadNotice, which also attaches this click
                // listener, so the row cannot be clicked before a notice is loaded.
                NetHomeNotice notice = (NetHomeNotice) v.getTag();
                DetailNoticeActivity.start(mActivity, notice.objId, "102");
                break;
            case R.id.fmh_tv_iwant:
                // Without the "authWant" authorization or permission, the validation screen opens
                // instead of the request screen.
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authWant"))
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                else IWantStartActivity.start(mActivity);
                break;
            case R.id.fmh_tv_special:
                SpecialListActivity.start(mActivity);
                break;
            case R.id.fmh_rl_item_shop:
                ScoreMarketInitActivity.start(mActivity);
                break;
            case R.id.fmh_rl_item_talent:
                ExportActivity.start(mActivity);
                break;
            case R.id.fmh_rl_item_neighbor:
                CommunityFriendsActivity.start(mActivity, false);
                break;
            case R.id.fmh_rl_item_community:
                MyCommunityActivity.start(mActivity);
                break;
        }
    }

    @Override
    public void onDetach() {
        try {
            // Clears the support Fragment's private child fragment manager before the normal
            // detach. A missing field or blocked access is rethrown as a RuntimeException, so
            // detaching fails rather than skipping this step.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        super.onDetach();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A pull-down is ignored while the counter is above 1; otherwise it reloads both sections
        // as a refresh.
        if (mLoadOverNum > 1) return;
        mIsRefresh = true;
        init();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
    }

    private void init() {
        // Both requests use a path template and the admin user's token. Their responses return in
        // any order, and mLoadOverNum counts them.
        requestGet(SSHomeNet.getInstance().getActionBannerList("users/homePageBanner/<token>/", SSApplication.getInstance().getAdminUser().token), WHAT_HOME_GET_BANNER_LIST, mIsRefresh, true);
        requestGet(SSHomeNet.getInstance().getActionNoticeList("communities/latestNotice/<token>/", SSApplication.getInstance().getAdminUser().token), WHAT_HOME_GET_HOME_NOTICE, mIsRefresh, true);
    }

    private void loadBanner(List list, boolean isCache) {

        // An empty list leaves the banner hidden and does not start the auto-pager.
        if (list == null || list.size() == 0) {
            return;
        }

        // A cached list does not replace a banner that is already showing, so cache results that
        // arrive late cannot overwrite fresh data.
        if (isCache && mRlBanner.getVisibility() == View.VISIBLE) return;

        //显示广告栏
        mRlBanner.setVisibility(View.VISIBLE);

        //设置控件高度
        ViewGroup.LayoutParams params = mRlBanner.getLayoutParams();

        // The banner height is one third of the screen width, for example 1080 / 3 = 360 pixels.
        float height = ExDevice.getInstance().getResolutionWidth(mActivity);

        params.height = (int) (height / 3);

        mRlBanner.setLayoutParams(params);

        // The listener is set on the indicator, which reports page changes of the pager it is
        // bound to. Updating mCImagePosition here lets mRun continue from a page the user swiped
        // to.
        mCpiIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCImagePosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBannerAdapter = new BannerPagerAdapter(mActivity, list);

        mVpImages.setAdapter(mBannerAdapter);

        mCpiIndicator.setViewPager(mVpImages);

        ViewGroup.LayoutParams mcParams = mCpiIndicator.getLayoutParams();

        // The indicator is measured with no size limits and given its natural width, so it fits
        // the number of dots for this list.
        mCpiIndicator.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        mcParams.width = mCpiIndicator.getMeasuredWidth();

        mCpiIndicator.setLayoutParams(mcParams);

        // mImageNum and the position are reset before the pager starts, so mRun wraps at the new
        // list size, starting from the first page.
        mImageNum = list.size();

        mCImagePosition = 0;

        startTaskByAutoPager();
    }

    private void loadNotice(NetHomeNotice notice, boolean isCache) {

        if (notice == null) {
            return;
        }

        // Same cache guard as in loadBanner: a visible notice is only replaced by a response that
        // is not from cache.
        if (isCache && mLlNotice.getVisibility() == View.VISIBLE) return;

        mLlNotice.setVisibility(View.VISIBLE);

        mNoticeTitle.setText(notice.title);

        // The notice object is stored on the row, and onClick reads it back to open the detail
        // screen.
        mLlNotice.setTag(notice);

        mLlNotice.setOnClickListener(this);
    }

    private void stopRefreshing() {
        // Responses can arrive after the fragment has been removed; the isAdded check stops this
        // from touching its views.
        if (isAdded()) {
            mLoadOverNum = 0;
            mPslvContent.onRefreshComplete();
        }
    }

    private void startTaskByAutoPager() {
        // Schedules the first page change; after that, mRun schedules itself again.
        mHandler.postDelayed(mRun, 4000);
    }
}

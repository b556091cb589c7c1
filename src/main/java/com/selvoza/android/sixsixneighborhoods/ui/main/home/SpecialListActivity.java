/*
 * Shows the special-topic list as a pull-to-refresh list loaded page by page, where a request may
 * be answered from cache before the live reply. Requests start in exInitAfter, onPullDownToRefresh
 * and onPullUpToRefresh. Replies reach onSuccess or onError, and parsed pages go on to
 * loadSpecial, which creates or updates HomeSpecialAdapter. Those methods share the page counters,
 * the refresh and paging flags and a map of cached pages. The cache page number travels with each
 * request as userDef, so a reply can be tied back to its page. Until rows exist, setRefresh puts
 * an EmptyAdapter on the list to show loading, error or empty.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.HomeSpecialAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSHomeNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeSpecialList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类：专题初级列表页
 */
public class SpecialListActivity extends SSBaseActivity
        implements ExNetIble, ExReceiveIble, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>{

    /**
     * Used as the prefix of each log message in this activity.
     */
    public static final String TAG = SpecialListActivity.class.getSimpleName();

    /**
     * Request code shared by requestGet, onInitNet and the switch in onSuccess.
     */
    private static final int WHAT_GET_HOME_SPECIAL_LIST = 1;

    public static void start(Activity context) {
        ExActivity.getInstance(context).start(SpecialListActivity.class);
    }

    /**
     * 标题栏
     */
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;
    /**
     * 滑动视图
     */
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvContent;
    /**
     * 列表数据
     */
    private EmptyAdapter mEmptyAdapter;
    /**
     * Adapter for the topic rows. It stays null until a non-empty page arrives and is rebuilt
     * while mIsRefresh is true.
     */
    private HomeSpecialAdapter mSpecialAdapter;

    /**
     * "No more" footer, made on first need and discarded by removeNoMore.
     */
    private SSNoMoreLayout mVNoMore;

    /**
     * True after a pull-down until loadSpecial has rebuilt the adapter, so that page replaces the
     * list rather than updating it.
     */
    private boolean mIsRefresh;
    /**
     * Guards the counter increment so one request moves the page forward at most once; every
     * request sets it and loadSpecial clears it.
     */
    private boolean mIsPage;
    private long mTs = 0;
    /**
     * Page index sent in the request path; pull-down sets it back to 0.
     */
    private int mPageNum = 0;
    /**
     * Key each request sends as userDef; cached replies with another key are skipped.
     */
    private int mCachePageNum = 0;
    /**
     * Cached page lists by key, held until the matching live reply takes them out.
     */
    private Map<String, List> mCachePageMap = new HashMap<>();

    private int mLoadOverNum;

    //
    // 初始化
    //

    @Override
    protected int exInitLayout() {
        return R.layout.activity_home_list_special;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.title_home_special_list,true);
        // Gives this activity both pull callbacks. The setRefresh call that follows shows the
        // loading view while the list is still empty.
        mLvContent.setOnRefreshListener(this);
        // set refresh view
        setRefresh(true,false,false,false);
    }

    @Override
    protected void exInitAfter() {
        // The first reply must be able to move the counters from 0 to 1.
        mIsPage = true;
        init();
    }

    //
    // 接收
    //

    @Override
    protected void exMessage(int what, android.os.Message msg) {
        super.exMessage(what, msg);
    }

    //
    // 网络
    //

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> initParam = null;
        switch (what) {
            case WHAT_GET_HOME_SPECIAL_LIST: {
                // Only the special-topic request gets extra parameters; any other code gets null.
                initParam = SSGenerateNet.getInstance().generateParamExtCache(null,
                        "home_special_list");
                break;
            }
        }
        return initParam;
    }

    @Override
    public void onSuccess(int what, String result,boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> isCache:{" + isCache + "}/what:{" + what + "}/result:{" + result + "}");
        // An empty reply is treated as an error; the error view appears only if no rows are
        // showing, and the spinner stops.
        if (ExIs.getInstance().isEmpty(result)) {
            setRefresh(false,true,false,false);
            stopRefreshing();
            return;
        }
        RequestResult<?> net = ExConvert.getInstance()
                .getString2Cls(result, RequestResult.class);
        // Any status but 1 means the server rejected the call. Its message is shown as a toast and
        // the error state is applied.
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status
                        + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
            }
            setRefresh(false, true, false, false);
            stopRefreshing();
            return;
        }
        // 正常
        // ---
        // 请求结束：Refresh，End
        stopRefreshing();
        // 正常操作
        switch (what) {
            case WHAT_GET_HOME_SPECIAL_LIST : {
                NetHomeSpecialList obj = ExConvert.getInstance()
                        .getString2Cls(result, NetHomeSpecialList.class);
                // A reply that will not parse as a topic list leaves everything as it is; the
                // spinner has already stopped.
                if (obj == null) {
                    return;
                }
                // Empty data shows the empty view only on refresh or when nothing has loaded yet.
                // The final true bypasses setRefresh's check for rows already present.
                if (ExIs.getInstance().isEmpty(obj.data) && (mIsRefresh || mSpecialAdapter == null)) {
                    setRefresh(false, false, true, true);
                }
                loadSpecial(obj.data, isCache, userDef);
                break;
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String responseMsg, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{"
                + responseMsg + "}/what{" + what + "}");
        // Failures always toast; the error view only takes over when the list has no rows.
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
        setRefresh(false, true, false, false);
        // 请求结束：Refresh
        stopRefreshing();
    }

    //
    // 广播接收器
    //

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    //
    // Touch 事件
    //

    @Override
    public void onClick(View v) {
        if (SSExtUtil.getInstance().isFastDoubleClick()) {
            return;
        }
    }

    //
    // Pull事件
    //

    /**
     * 下拉：刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // set refresh view
        setRefresh(true,false,false,false);
        // 请求：data(more)
        mPageNum = 0;
        // Zeroed before init so the refresh loads page 0 and replaces the old rows with a fresh
        // adapter.
        mCachePageNum = 0;
        mIsRefresh = true;
        mIsPage = true;
        init();
    }

    /**
     * 上拉：加载
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 请求：data(more)
        mIsPage = true;
        // Requests the next page with the current counters. Since only an accepted non-empty reply
        // moves them on, a failed pull-up asks for the same page again.
        requestGet(SSHomeNet.getInstance().getActionSpecialAllList(
                        "Systems/getSpecialTopicList/<pageNo>/<token>/",
                        mPageNum,
                        SSApplication.getInstance().getAdminUser().token),
                WHAT_GET_HOME_SPECIAL_LIST, false, true, mCachePageNum + "");

    }

    //
    // 网络请求
    //

    /**
     * 初始化
     */
    private void init() {
        // 请求：data(more)
        requestGet(SSHomeNet.getInstance().getActionSpecialAllList(
                        "Systems/getSpecialTopicList/<pageNo>/<token>/",
                        mPageNum,
                        SSApplication.getInstance().getAdminUser().token),
                WHAT_GET_HOME_SPECIAL_LIST, mIsRefresh, true, mCachePageNum + "");
    }

    //
    // 加载数据
    //

    /**
     * 加载：专题列表
     *
     * @param specialList
     * @param isCache
     * @param userDef
     */
    private void loadSpecial(List specialList, boolean isCache, String userDef) {
        // A null list shows the empty view even when rows exist.
        if (specialList == null) {
            // 集合异常
            setRefresh(false, false, true, true);
            return;
        }
        if (specialList.size() == 0) {
            // An empty live reply past page 0 means the list is finished: the footer is added and
            // pull-up is blocked by switching to pull-from-start only. An empty page 0 or an empty
            // cached reply leaves the view alone.
            if (mPageNum > 0 && !isCache) {
                // 集合为0，且页码大于0，即无更多数据
                setNoMore(mLvContent.getRefreshableView());
                mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            return;
        }
        // A cached reply must be for the page now expected. For instance, with mCachePageNum at 3,
        // a cached reply keyed "2" is dropped.
        if (isCache && !userDef.equals("" + mCachePageNum)) {
            return;
        }
        // 有数据
        // setting (MORE)
        if (isCache) {
            // Saved so the later live reply for this key can hand both lists to setData.
            mCachePageMap.put(userDef, specialList);
        }
        removeNoMore(mLvContent.getRefreshableView());
        // Rows are present again, so pulling both ways is allowed.
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        // Example: on a refresh that hits cache, the cached reply keyed "0" builds a new adapter,
        // clears mIsRefresh and moves both counters to 1. The live reply keyed "0" then takes the
        // else branch; it passes the stored cached list and the new list to setData and removes
        // the entry, and the counters stay at 1 since mIsPage is false.
        if (mSpecialAdapter == null || mIsRefresh) {
            // setting data
            mSpecialAdapter = new HomeSpecialAdapter(mActivity, specialList);
            mLvContent.setAdapter(mSpecialAdapter);
            mIsRefresh = false;
        } else {
            // setting data
            if (isCache) {
                mSpecialAdapter.setData(specialList);
            } else {
                List removeList = mCachePageMap.get(userDef);
                mSpecialAdapter.setData(removeList, specialList);
                mCachePageMap.remove(userDef);
            }
            mSpecialAdapter.notifyDataSetChanged();
        }
        // Whichever accepted reply lands first moves both counters forward by one.
        if (mIsPage) {
            mPageNum++;
            mCachePageNum++;
            mIsPage = false;
        }
    }

    //
    // 私有函数
    //

    /**
     * 功能：结束刷新
     */
    private void stopRefreshing() {
        // 请求结束：Refresh
        mLvContent.onRefreshComplete();
    }

    /**
     * 功能：设置：刷新中，数据为空或已加载结束
     *
     * @param isLoading
     * @param isError
     * @param isEmpty
     * @param isRefresh
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty, boolean isRefresh) {
        // 已有数据且非刷新时不显示空视图
        if (!isRefresh && mSpecialAdapter != null && mSpecialAdapter.getCount() > 0) {
            // With rows on screen, the loading, error or empty view is not shown unless isRefresh
            // demands it.
            return;
        }
        if (isError) {
            // After an error no pull gesture works until a later load restores BOTH.
            mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
        empty.isLoading = isLoading;
        empty.isError = isError;
        empty.isEmpty = isEmpty;
        // A new EmptyAdapter is set when none exists or during a refresh; otherwise the existing
        // one only gets the new state.
        if (mEmptyAdapter == null || mIsRefresh) {
            mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
            // A tap on the empty or error view acts like a pull-down refresh, which is the way
            // back once an error has disabled pulling.
            mEmptyAdapter.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 刷新：Refresh， Data
                    onPullDownToRefresh(mLvContent);
                }
            });
            mLvContent.setAdapter(mEmptyAdapter);
        } else {
            mEmptyAdapter.setEmpty(empty);
            mEmptyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 功能：添加NoMore
     *
     * @param listView
     */
    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removing the footer before adding it stops a second empty reply from adding a duplicate.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    /**
     * 功能：移除NoMore
     *
     * @param listView
     */
    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            // Nulled so the next setNoMore creates a fresh footer.
            mVNoMore = null;
        }
    }

}

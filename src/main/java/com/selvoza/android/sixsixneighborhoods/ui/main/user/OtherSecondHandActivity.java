/*
 * Lists another user's second-hand goods in a pull-to-refresh list backed by mAllList, paging by a
 * server timestamp. exInitAfter and pull-down request the first page with ts 0, and pull-up
 * requests the page at mNextTs. Each request passes its ts as a string tag, which onSuccess hands
 * to loadSecondHandList to choose between replacing the list and appending to it. isLoading blocks
 * overlapping requests and is cleared when a list response or error arrives. An SSRefreshLayout
 * set as the list's empty view shows the loading, error and empty states, and its error view
 * retries through pull-down.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.OtherSecondHandAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMarketNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetGoodsItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSecondHandList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherSecondHandActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = OtherSecondHandActivity.class.getSimpleName();

    /**
     * Extra keys are prefixed with TAG; the user id is required and the community id is optional.
     */
    public static final String EXTRA_USER_ID = TAG + ".user.id";

    public static final String EXTRA_COMMUNITY_ID = TAG + ".community.id";

    private static final int WHAT_MSG_GET_SECOND_HAND_LIST = 1;

    private String mUserId;

    private String mCommunityId;

    /**
     * Backing list shared with the adapter; loadSecondHandList changes it in place and then
     * notifies.
     */
    private ArrayList<NetGoodsItem> mAllList = new ArrayList<>();

    private OtherSecondHandAdapter mContentAdapter;

    private SSRefreshLayout mSflRefresh;

    @ViewInject(R.id.pub_title_bar)
    private SSTittleBar mTitle;

    @ViewInject(R.id.lv_other_second_hand_list)
    private PullToRefreshListView mListView;

    /**
     * Cursor for the next page, taken from the last successful list response; 0 or less means
     * pull-up has nothing to ask for.
     */
    private long mNextTs = 0;

    /**
     * True from sending a list request until its success or error callback; pull gestures that
     * start a request are ignored meanwhile.
     */
    private boolean isLoading = false;

    @Override
    protected int exInitLayout() {
        return R.layout.activity_other_second_hand;
    }

    public static void start(Activity aty, String userId, String communityId) {
        Bundle bun = new Bundle();
        bun.putString(EXTRA_USER_ID, userId);
        // The community id is stored only when non-empty, so onInitNet adds no communityId
        // parameter otherwise.
        if (!ExIs.getInstance().isEmpty(communityId)) {
            bun.putString(EXTRA_COMMUNITY_ID, communityId);
        }
        ExActivity.getInstance(aty).start(OtherSecondHandActivity.class, bun);
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
        Intent it = getIntent();
        if (it != null) {
            mUserId = it.getStringExtra(EXTRA_USER_ID);
            mCommunityId = it.getStringExtra(EXTRA_COMMUNITY_ID);
        }
        // Without a user id there is nothing to list, so the activity finishes.
        if (ExIs.getInstance().isEmpty(mUserId)) {
            finish();
        }
    }

    @Override
    protected void exInitView() {
        mTitle.setTitle(R.string.fmu_other_second_hand, true);
        mSflRefresh = new SSRefreshLayout(mActivity);
        // The refresh layout becomes the list's empty view and shows the states that setRefresh
        // sets.
        mListView.setEmptyView(mSflRefresh);
        mListView.setOnRefreshListener(this);
        // Starts with pull-down only; pull-up is turned on once the first page overflows the
        // screen.
        setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void exInitAfter() {
        // The adapter wraps mAllList itself, so later changes to that list only need
        // notifyDataSetChanged.
        mContentAdapter = new OtherSecondHandAdapter(this, mAllList, this);
        mListView.setAdapter(mContentAdapter);
        isLoading = true;
        setRefresh(true, false, false);
        // First page: ts 0 in the URL and "0" as the tag that loadSecondHandList reads back.
        requestGet(SSUserNet.getInstance().getOtherSecondHand("market/getOtherGoods/<user>/<ts>/<token>/",
                        mUserId, 0L, SSApplication.getInstance().getAdminUser().token),
                WHAT_MSG_GET_SECOND_HAND_LIST, false, true, "0");
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> mapParam = null;
        switch (what) {
            case WHAT_MSG_GET_SECOND_HAND_LIST:
                mapParam = SSGenerateNet.getInstance().generateParamExt();
                // communityId is added to the shared parameters only when one was passed to start.
                if (!ExIs.getInstance().isEmpty(mCommunityId)) {
                    mapParam.put("communityId", mCommunityId);
                }
                break;
        }
        return mapParam;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (what == WHAT_MSG_GET_SECOND_HAND_LIST) {
            // isLoading is cleared before the body is checked, so an empty or failed response
            // still allows the next pull.
            isLoading = false;
        }
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // A null parse or a status other than 1 ends the pull and shows the error state, and
            // when the server sent a result its message is toasted.
            if (null == net || net.result.status != 1) {
                if (what == WHAT_MSG_GET_SECOND_HAND_LIST) {
                    mListView.onRefreshComplete();
                    setRefresh(false, true, false);
                }
                if (null == net) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
            } else {
                switch (what) {
                    case WHAT_MSG_GET_SECOND_HAND_LIST:
                        // net.data is round-tripped through Gson into NetSecondHandList; the
                        // cursor is updated only after the page has been applied.
                        NetSecondHandList secondList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetSecondHandList.class);
                        if (null != secondList && null != secondList.list) {
                            loadSecondHandList(secondList.list, userDef);
                            mNextTs = secondList.ts;
                        } else {
                            // A response without a list only ends the pull animation.
                            mListView.onRefreshComplete();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String error, String userDef) {
        switch (what) {
            case WHAT_MSG_GET_SECOND_HAND_LIST:
                isLoading = false;
                mListView.onRefreshComplete();
                setRefresh(false, true, false);
                break;
        }
    }

    /**
     * 加载列表
     */
    private void loadSecondHandList(List<NetGoodsItem> list, String userDef) {
        // The tag is the ts of the request; a value that does not parse gives -1 and the page is
        // dropped.
        long ts = ExConvert.getInstance().getString2Long(userDef, -1L);
        if (ts >= 0) {
            mListView.onRefreshComplete();
            // ts 0 replaces the whole list, and pull-up is turned on when the rows overflow the
            // screen: with 10 rows and positions 0 to 5 visible, 5 < 9 gives BOTH, while if all
            // rows fit only pull-down stays on.
            if (ts == 0) {
                mAllList.clear();
                mAllList.addAll(list);
                mContentAdapter.notifyDataSetChanged();
                ListView mRefreshableView = mListView.getRefreshableView();
                if (!ExIs.getInstance().isEmpty(list) && mRefreshableView.getLastVisiblePosition() - mRefreshableView.getFirstVisiblePosition() < mContentAdapter.getCount() - 1) {
                    setListMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } else {
                // For a later page an empty result marks the end, so pull-up is turned off;
                // otherwise the rows are appended.
                if (ExIs.getInstance().isEmpty(list)) {
                    setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mAllList.addAll(list);
                    mContentAdapter.notifyDataSetChanged();
                }
            }
            // Sets the empty state, which appears only while the list has no rows because the
            // layout is the list's empty view.
            setRefresh(false, false, true);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_header_container:
                // The tag holds the tapped NetGoodsItem; without a detail URL the tap does
                // nothing.
                NetGoodsItem addressItem = (NetGoodsItem) view.getTag();
                if (!ExIs.getInstance().isEmpty(addressItem.detailUrl)) {
                    // The item's id and the fixed code "505" build the URL parameters, and the
                    // same code is passed to MarketWebActivity.
                    String newsUrl = ExString.getInstance().getGenerateUrl(addressItem.detailUrl, SSMarketNet.getInstance().getMarketDetailUrlParams(addressItem.objId, "505"));
                    MarketWebActivity.start(this, newsUrl, MarketWebActivity.TYPE_URL, "505");
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down is ignored while a request is in flight.
        if (!isLoading) {
            isLoading = true;
            requestGet(SSUserNet.getInstance().getOtherSecondHand("market/getOtherGoods/<user>/<ts>/<token>/",
                            mUserId, 0L, SSApplication.getInstance().getAdminUser().token),
                    WHAT_MSG_GET_SECOND_HAND_LIST, false, true, "0");
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With no next cursor or with a request in flight, the pull is ended at once so the pull
        // indicator resets.
        if (mNextTs > 0 && !isLoading) {
            isLoading = true;
            requestGet(SSUserNet.getInstance().getOtherSecondHand("market/getOtherGoods/<user>/<ts>/<token>/",
                            mUserId, mNextTs, SSApplication.getInstance().getAdminUser().token),
                    WHAT_MSG_GET_SECOND_HAND_LIST, false, true, String.valueOf(mNextTs));
        } else {
            mListView.onRefreshComplete();
        }
    }

    /**
     * 控制页面该显示何种状态
     *
     * @param isLoading 正在加载
     * @param isError   加载失败
     * @param isEmpty   空内容
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // The error view's click listener is set again on each call and retries with a first-page
        // request.
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isEmpty);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(mListView);
            }
        });
    }

    /**
     * 设置滚动模式，用handler延时50毫秒后执行
     *
     * @param mode
     */
    private void setListMode(final PullToRefreshBase.Mode mode) {
        // The mode change is posted to run 50 ms later on mHandler instead of at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setMode(mode);
            }
        }, 50);
    }
}

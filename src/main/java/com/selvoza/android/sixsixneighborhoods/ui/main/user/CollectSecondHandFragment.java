/*
 * Shows the user's followed second-hand goods in a pull-to-refresh list that pages by a server
 * timestamp. The first request goes out from exInitAfter with offset 0. Pull-down repeats that
 * request, and pull-up asks for the page after mNextTs. Each request passes its offset as userDef,
 * so onSuccess and loadSecondHandList can tell whether to replace the list or append to it. The
 * isLoading flag is shared by these request paths and by onSuccess and onError, and it keeps two
 * list requests from running at once. Tapping an item's follow icon removes the item from the list
 * at once and then sends the cancel request, whose success only shows a toast.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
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
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.CollectSecondHandAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCollectGoodsItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCollectGoodsList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TODO: 二手 item Fragment fragment_collect_second_hand
 *
 */
public class CollectSecondHandFragment extends SSBaseFragment implements ExNetIble, ExReceiveIble, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private final static String TAG = CollectSecondHandFragment.class.getSimpleName();

    /**
     * Request codes that route onInitNet, onSuccess and onError between list loading and
     * cancelling a follow.
     */
    private static final int WHAT_MSG_GET_SECOND_HAND_LIST = 1;
    private static final int WHAT_GET_MY_COLLECTION_CANCEL = 2;

    private SSRefreshLayout mSflRefresh;
    private CollectSecondHandAdapter mContentAdapter;

    @ViewInject(R.id.lv_collect_second_hand_list)
    private PullToRefreshListView mListView;

    /**
     * Backing rows given to the adapter in exInitAfter; it is only changed in place (clear,
     * addAll, remove), and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<NetCollectGoodsItem> mAllList = new ArrayList<>();
    /**
     * Cursor taken from the last page that loaded; pull-up only requests more while it is above 0,
     * so a cursor of 0 stops paging.
     */
    private long mNextTs = 0;
    /**
     * Set before each list request and cleared in onSuccess or onError for the list code; cancel
     * requests leave it alone.
     */
    private boolean isLoading = false;

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_collect_second_hand;
    }

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(CollectSecondHandFragment.class);
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
    }

    @Override
    protected void exInitView(View rootView) {
        mSflRefresh = new SSRefreshLayout(mActivity);
        // The refresh layout is the list's empty view, so the loading, error and empty states set
        // by setRefresh show only while the adapter has no rows.
        mListView.setEmptyView(mSflRefresh);
        mListView.setOnRefreshListener(this);
        // Starts with pull-down only; loadSecondHandList turns on pull-up once the first page
        // fills more than the screen.
        setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void exInitAfter() {
        mContentAdapter = new CollectSecondHandAdapter(mActivity, mAllList, this);
        mListView.setAdapter(mContentAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one before indexing the adapter, so
                // position 1 maps to the first item.
                NetCollectGoodsItem item = mContentAdapter.getItem(position - 1);
                // Items without a detail URL do nothing on click.
                if (!ExIs.getInstance().isEmpty(item.detailUrl)) {
                    MarketWebActivity.start(mActivity, item.detailUrl, MarketWebActivity.TYPE_URL, "601");
                }
            }
        });
        // Marks the first load as in progress so pulls are ignored until it returns; userDef "0"
        // makes the result replace the list.
        isLoading = true;
        setRefresh(true, false, false);
        requestGet(SSUserNet.getInstance().getMySecondHand("market/followGoods/list/<ts>/<token>/", 0, SSApplication.getInstance().getAdminUser().token), WHAT_MSG_GET_SECOND_HAND_LIST, false, false, "0");
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Any other request code gets null parameters.
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_MSG_GET_SECOND_HAND_LIST:
            case WHAT_GET_MY_COLLECTION_CANCEL:
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // Only the list request clears isLoading, and it does so before parsing, so a failed parse
        // still lets the user pull again.
        if (what == WHAT_MSG_GET_SECOND_HAND_LIST) {
            isLoading = false;
        }
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_MSG_GET_SECOND_HAND_LIST:
                        // The generic data field is serialised back to JSON with Gson and parsed
                        // again as the typed list.
                        NetCollectGoodsList secondList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetCollectGoodsList.class);
                        if (secondList != null && secondList.list != null) {
                            loadSecondHandList(secondList.list, userDef);
                            // The cursor is stored after the page is applied, so the next pull-up
                            // asks for the page after this one.
                            mNextTs = secondList.ts;
                        } else {
                            endListLoadWithError(what);
                        }
                        break;
                    case WHAT_GET_MY_COLLECTION_CANCEL:
                        SSToastUtil.getInstance().showGreenOnTop(mActivity, getString(R.string.my_collection_follow_up_cancel));
                        break;
                }
            } else if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                endListLoadWithError(what);
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                endListLoadWithError(what);
            }
        } else {
            endListLoadWithError(what);
        }
    }

    /**
     * Only the list request needs UI recovery: the pull animation stops and the error view
     * appears. Cancel failures only log or toast.
     */
    private void endListLoadWithError(int what) {
        if (what == WHAT_MSG_GET_SECOND_HAND_LIST) {
            mListView.onRefreshComplete();
            setRefresh(false, true, false);
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Transport errors affect only the list request: loading is cleared and the error view
        // shows.
        switch (what) {
            case WHAT_MSG_GET_SECOND_HAND_LIST:
                isLoading = false;
                setRefresh(false, true, false);
                break;
        }
    }

    private void loadSecondHandList(List<NetCollectGoodsItem> list, String userDef) {
        // userDef carries the request offset. Text that cannot be parsed gives -1, and the result
        // is then dropped. "0" replaces the list, and a positive cursor appends.
        long ts = ExConvert.getInstance().getString2Long(userDef, -1);
        if (ts >= 0) {
            mListView.onRefreshComplete();
            if (ts == 0) {
                mAllList.clear();
                mAllList.addAll(list);
                mContentAdapter.notifyDataSetChanged();
                ListView listView = mListView.getRefreshableView();
                // Pull-up is enabled only when rows exist and do not all fit on screen. For
                // example, with visible positions 0 to 5 and 10 rows, 5 < 9 gives BOTH.
                if (!ExIs.getInstance().isEmpty(list) && listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() < mContentAdapter.getCount() - 1) {
                    setListMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } else if (ExIs.getInstance().isEmpty(list)) {
                // An empty later page means the end was reached, so pull-up is turned off.
                setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mAllList.addAll(list);
                mContentAdapter.notifyDataSetChanged();
            }
            // Sets the empty state on the empty view; it is seen only when no rows remain.
            setRefresh(false, false, true);
        }
    }

    @Override
    public String[] onInitReceive() {
        // No broadcast actions are registered, so onReceive is never given work.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    private void cancelFollowUp(String objectId) {
        // Sends a PUT that cancels the follow on category "goods" for the given object id; its
        // reply arrives under the cancel code.
        requestPutByBody(SSUserNet.getInstance().getCancelFollowup("users/cancelFollowup/<category>/<id>/<token>/", "goods", objectId, SSApplication.getInstance().getAdminUser().userInfo.token)
                , SSGenerateNet.getInstance().getBody()
                , WHAT_GET_MY_COLLECTION_CANCEL, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_collect_sh_collect_icon:
                // Rapid taps are skipped, and the network is checked before removing, so an
                // offline tap leaves the list unchanged.
                if (!Utility.isFastClick()) {
                    if (!HttpUtil.isNetworkAvailable(mActivity)) {
                        SSToastUtil.getInstance().showBlackOnTop(mActivity, getString(R.string.common_default_net_error));
                    } else {
                        // The adapter puts the row's item in the icon view's tag.
                        NetCollectGoodsItem item = (NetCollectGoodsItem) v.getTag();
                        mAllList.remove(item);
                        mContentAdapter.notifyDataSetChanged();
                        // Removing the last row has no server reply to drive the view, so the
                        // empty state is set here.
                        if (mAllList.isEmpty()) {
                            setRefresh(false, false, true);
                        }
                        cancelFollowUp(item.goods.objId);
                    }
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Ignored while any list request is running; it always restarts from offset 0 so the
        // result replaces the list.
        if (!isLoading) {
            isLoading = true;
            requestGet(SSUserNet.getInstance().getMySecondHand("market/followGoods/list/<ts>/<token>/", 0, SSApplication.getInstance().getAdminUser().token), WHAT_MSG_GET_SECOND_HAND_LIST, false, true, "0");
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Needs a positive cursor from an earlier page as well as no load in progress.
        if (mNextTs > 0 && !isLoading) {
            isLoading = true;
            requestGet(SSUserNet.getInstance().getMySecondHand("market/followGoods/list/<ts>/<token>/", mNextTs, SSApplication.getInstance().getAdminUser().token), WHAT_MSG_GET_SECOND_HAND_LIST, true, false, String.valueOf(mNextTs));
        }
    }

    /**
     * The parameters shadow the isLoading field and change only the view state. The error view's
     * listener is set again on each call, and tapping it retries through the pull-down path.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isEmpty);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(mListView);
            }
        });
    }

    private void setListMode(final PullToRefreshBase.Mode mode) {
        // The mode change is posted 50 ms later on the base handler, not applied at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setMode(mode);
            }
        }, 50);
    }

}

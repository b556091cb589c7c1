/*
 * Shows the user's invitation records in a pull-to-refresh list whose header holds the invite
 * count and score. exInitAfter adds the header and sends two GETs, one for a page of records and
 * one for the counts. Pull-down resets page to 0 and repeats both; pull-up increments page and
 * fetches only records. onSuccess routes replies by request code: records go to configUI, which
 * appends later pages and rebuilds the adapter, and counts go to configCount. While no record rows
 * exist, setRefresh shows loading, error or empty states through one EmptyAdapter.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.InventingRecordAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetInventingCount;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetInventingRecordList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.Map;

public class InventingDegreeActivity extends SSBaseActivity
        implements ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView> {
    public static final String TAG = InventingDegreeActivity.class.getSimpleName();

    @ViewInject(R.id.fmu_inventing_degree_lv)
    PullToRefreshListView mInventingDegreeListView;
    @ViewInject(R.id.fmu_inventing_degree_title)
    SSTittleBar mInventingDegreeTitle;
    /**
     * Header views, looked up in the inflated header in exInitAfter; null before that.
     */
    private TextView mInventingDegreeNum;
    private TextView mInventingDegreeGoStore, mInventingDegreeCode;

    private InventingRecordAdapter inventingRecordAdapter;
    /**
     * Records gathered across pages: page 0 replaces it, later pages append to it.
     */
    private NetInventingRecordList mInventingRecordList;
    private EmptyAdapter mEmptyAdapter;
    /**
     * Zero-based page index put into the record request path; the pull handlers move it and
     * onError rolls it back.
     */
    private int page = 0;
    /**
     * Footer shown after an empty later page; removeNoMore drops it and nulls the field, so the
     * next setNoMore builds a fresh one.
     */
    private SSNoMoreLayout mVNoMore;

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(InventingDegreeActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_inventing_degree;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        super.exInitView();
    }

    @Override
    protected void exInitAfter() {
        // Starts in the loading state; with no records adapter yet, this installs the
        // EmptyAdapter.
        setRefresh(true, false, false);
        mInventingDegreeTitle.setTitle(getResources().getString(R.string.fmu_inventing_degree), true);
        mInventingDegreeListView.setMode(PullToRefreshBase.Mode.BOTH);
        mInventingDegreeListView.setOnRefreshListener(this);
        View headerView = getLayoutInflater().inflate(R.layout.activity_inventing_degree_head,
                mInventingDegreeListView.getRefreshableView(), false);
        mInventingDegreeNum = (TextView) headerView.findViewById(R.id.fmu_tv_inventing_degree_num);
        mInventingDegreeGoStore = (TextView) headerView.findViewById(R.id.fmu_tv_inventing_degree_go_store);
        mInventingDegreeCode = (TextView) headerView.findViewById(R.id.fmu_tv_inventing_degree_num_code);
        mInventingDegreeGoStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreMarketInitActivity.start(InventingDegreeActivity.this);
            }
        });
        mInventingDegreeListView.getRefreshableView().addHeaderView(headerView);
        // Both requests are sent here; onSuccess and onError tell their replies apart by code.
        getMyInvitationRank(true);
        getMyInvitationCount(true);
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty body counts as an error: while no records are shown, the list switches to the
        // error state and pulling is disabled.
        if (ExIs.getInstance().isEmpty(result)){
            setRefresh(false, true, false);
    } else {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(
                    result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_USER_INVENTING_RECORD:
                        mInventingDegreeListView.onRefreshComplete();
                        // net.data is serialized to JSON with Gson and parsed again into the
                        // concrete record type; the count branch does the same.
                        NetInventingRecordList netInventingRecordList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetInventingRecordList.class);
                        configUI(netInventingRecordList, isCache);
                        break;
                    case WHAT_GET_USER_INVENTING_COUNT:
                        mInventingDegreeListView.onRefreshComplete();
                        NetInventingCount netInventingCount = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetInventingCount.class);
                        configCount(netInventingCount);
                        break;
                }
            } else {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    // The server's message is shown as a toast before the error state is applied.
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
                setRefresh(false, true, false);
            }
        }
    }

    //配置列表UI
    private void configUI(NetInventingRecordList netInventingRecordList, boolean isCache) {
        // A null list shows the empty placeholder. An empty first page shows it too and turns off
        // pull-up. An empty later page adds the "no more" footer. Otherwise a new adapter is built
        // from the records loaded so far.
        if (netInventingRecordList == null) {
            setRefresh(false, false, true);
        } else if (ExIs.getInstance().isEmpty(netInventingRecordList.records)) {
            if (page == 0) {
                setRefresh(false, false, true);
                mInventingDegreeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Cached empty pages add no footer, so only a live empty reply ends paging.
            if (page > 0 && !isCache) {
                setNoMore(mInventingDegreeListView.getRefreshableView());
                mInventingDegreeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            // Example: page 0 with 10 records, then page 1 with 5, leaves 15 in
            // mInventingRecordList, and a new adapter over all 15 is set. A later page that
            // arrives with no earlier list is treated like page 0.
            if (page > 0 && mInventingRecordList != null) {
                mInventingRecordList.records.addAll(netInventingRecordList.records);
            } else {
                mInventingRecordList = netInventingRecordList;
            }
            inventingRecordAdapter = new InventingRecordAdapter(this, mInventingRecordList.records);
            mInventingDegreeListView.setAdapter(inventingRecordAdapter);
        }
    }

    private void configCount(NetInventingCount netInventingCount) {
        if (netInventingCount != null) {
            // The count gets an "x" prefix, so 3 is shown as "x3".
            mInventingDegreeNum.setText("x" + netInventingCount.count);
            mInventingDegreeCode.setText(netInventingCount.score);
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        switch (what) {
            case WHAT_GET_USER_INVENTING_RECORD:
            case WHAT_GET_USER_INVENTING_COUNT:
                return SSGenerateNet.getInstance().generateParamExt();
        }
        return null;
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // A failed record request rolls back the pull-up increment, never below 0, then falls
        // through to the shared handling. Example: page 2 fails and becomes 1, so the next pull-up
        // asks for 2 again.
        switch (what) {
            case WHAT_GET_USER_INVENTING_RECORD:
                if (page > 0) {
                    page --;
                }
            case WHAT_GET_USER_INVENTING_COUNT:
                // Ends the refresh animation and shows the error state, which setRefresh applies
                // only if no record rows are listed.
                mInventingDegreeListView.onRefreshComplete();
                setRefresh(false, true, false);
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    private void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
    }

    /**
     * Request codes that tell the two GET replies apart in onSuccess, onError and onInitNet.
     */
    public static final int WHAT_GET_USER_INVENTING_RECORD = 1;
    public static final int WHAT_GET_USER_INVENTING_COUNT = 2;

    //获取邀请的排行
    private void getMyInvitationRank(boolean isRefresh) {
        // page is read when the request is built, so callers must set it first.
        requestGet(
                SSUserNet.getInstance().myInvitationRecord("app/myInvitation/record/<page>/<token>/",
                        page, SSApplication.getInstance().getAdminUser().userInfo.token),
                WHAT_GET_USER_INVENTING_RECORD, isRefresh);
    }

    //获取邀请相关信息
    private void getMyInvitationCount(boolean isRefresh) {
        requestGet(
                SSUserNet.getInstance().myInvitationCount("app/myInvitation/count/<token>/",
                        SSApplication.getInstance().getAdminUser().userInfo.token),
                WHAT_GET_USER_INVENTING_COUNT, isRefresh);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets paging: page 0, footer removed and both pull directions enabled, then both
        // requests are sent again. The EmptyAdapter's retry click also calls this method.
        page = 0;
        removeNoMore(mInventingDegreeListView.getRefreshableView());
        mInventingDegreeListView.setMode(PullToRefreshBase.Mode.BOTH);
        getMyInvitationRank(true);
        getMyInvitationCount(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is incremented before the request is sent and is rolled back in onError if the
        // request fails.
        page ++;
        // Only the records are fetched again; the header counts stay as they are.
        getMyInvitationRank(true);
    }

    /**
     * Acts only while no record rows are shown, so a failed or empty reply never hides a filled
     * list. isError also disables pulling, which leaves the EmptyAdapter's click as the way to
     * retry. The EmptyAdapter is created once and only updated afterwards.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        if (inventingRecordAdapter == null || inventingRecordAdapter.getCount() <= 0) {
            if (isError) {
                mInventingDegreeListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            if (mEmptyAdapter == null) {
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onPullDownToRefresh(mInventingDegreeListView);
                    }
                });
                mInventingDegreeListView.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(empty);
                mEmptyAdapter.notifyDataSetChanged();
                mInventingDegreeListView.setAdapter(mEmptyAdapter);
            }
        }
    }

    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removing the footer before adding it keeps it from being attached twice when several
        // empty pages arrive.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }
}

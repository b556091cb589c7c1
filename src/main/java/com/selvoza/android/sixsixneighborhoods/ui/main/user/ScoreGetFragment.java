/*
 * Shows the signed-in user's score-earning records as a paged pull-to-refresh list and stores the
 * user's current score in preferences. exInitAfter fires two GET requests, one for app statistics
 * and one for page 1 of the records, and both answers arrive in onSuccess keyed by their `what`
 * code. Pull-down resets to page 1, and pull-up asks for the next page. Each record page goes
 * through configUI, which swaps between MyIntegralAdapter, the EmptyAdapter placeholder and a "no
 * more" footer. pageNo, mIsRefresh and the two adapters are shared by all of these callbacks, so
 * they must stay consistent across requests.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.MyIntegralAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAddRecord;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNoDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreGetFragment extends SSBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, ExNetIble, ExReceiveIble {

    public static final String TAG = ScoreGetFragment.class.getSimpleName();

    private static final int WHAT_USER_SCORE_ADD_RECORD = 1;

    private static final int WHAT_GET_APP_STATISTICS = 2;


    @ViewInject(R.id.fmu_lv_my_integral)
    private PullToRefreshListView mMyIntegralListView;

    private EmptyAdapter mEmptyAdapter;

    private MyIntegralAdapter myIntegralAdapter;

    /**
     * 1-based page of records last requested; pull-up raises it before the request, and a failed
     * record request lowers it again.
     */
    private int pageNo = 1;

    private SSNoMoreLayout mVNoMore;//没有更多数据

    /**
     * While true, the next non-empty page builds a new MyIntegralAdapter instead of updating the
     * existing one; it is set by the first load and by pull-down, and cleared once the new adapter
     * is attached.
     */
    private boolean mIsRefresh; //是否刷新

    /**
     * Records parsed from the most recent successful record response; configUI reads it right
     * after it is assigned.
     */
    private List<NetAddRecord> AddRecordList;

    // 初始化控件
    @Override
    protected int exInitLayout() {
        return R.layout.fragment_my_score;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        initIble(this, this, null);
    }

    @Override
    protected void exInitView(View v) {

    }

    private void getUserScore() {
        final String url = SSUserNet.getInstance().getMyAppStatistics("users/getMyAppStatistics/<token>/",
                SSApplication.getInstance().getAdminUser().userInfo.token);
        requestGet(url, WHAT_GET_APP_STATISTICS, true);
    }

    // 初始化数据
    @Override
    protected void exInitAfter() {
        // Marks the first page as a refresh so configUI attaches a new adapter, then shows the
        // loading placeholder before either request is sent.
        mIsRefresh = true;
        mMyIntegralListView.setMode(PullToRefreshBase.Mode.BOTH);
        mMyIntegralListView.onRefreshComplete();
        mMyIntegralListView.setOnRefreshListener(this);
        setRefresh(true, false, false);
        getUserScore();
        getUserScoreAddRecord(pageNo, false);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> params = null;
        switch (what) {
            case WHAT_USER_SCORE_ADD_RECORD:
            case WHAT_GET_APP_STATISTICS:
                params = SSGenerateNet.getInstance().generateParamExt();
                break;
            default:
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (ExIs.getInstance().isEmpty(result)) {
            // Undoes the pull-up increment so the next pull-up asks for the same page again, for
            // example 3 back to 2; page 1 is never lowered.
            if (what == WHAT_USER_SCORE_ADD_RECORD && pageNo > 1) pageNo--;
            stopRefreshing();
            setRefresh(false, true, false);
            return;
        }
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        // Only status 1 counts as success; a missing body, a parse failure or any other status all
        // show the error placeholder, which also disables pulling while the list is empty.
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status +
                        "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
            }
            if (what == WHAT_USER_SCORE_ADD_RECORD && pageNo > 1) pageNo--;
            stopRefreshing();
            setRefresh(false, true, false);
            return;
        }
        switch (what) {
            case WHAT_USER_SCORE_ADD_RECORD:
                mMyIntegralListView.onRefreshComplete();
                // net.data is serialised back to JSON with Gson and parsed again, which turns the
                // generic payload into a typed list.
                AddRecordList = ExConvert.getInstance().getString2List(new Gson().toJson(net.data), NetAddRecord.class);
                configUI(isCache);
                break;
            case WHAT_GET_APP_STATISTICS:
                NetNoDataBean netNoDataBean = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetNoDataBean.class);
                if (netNoDataBean != null) {
                    // Only the score field of the statistics payload is used, and it is written
                    // straight to preferences.
                    setPrice(netNoDataBean.score);
                }
                break;
        }
    }

    private void setPrice(String netNoDataBean) {
        // Stores the score string under the "my_user_score" preference key; nothing else in this
        // class reads that key back.
        ExPerference.getInstance(mContext).putString("my_user_score", netNoDataBean);
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        switch (what) {
            case WHAT_USER_SCORE_ADD_RECORD:
                ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
                // Same page rollback as in onSuccess, so a failed pull-up can be retried on the
                // same page; only the record request reaches this error handling.
                if (pageNo > 1) pageNo--;
                stopRefreshing();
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

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Restarting at page 1 with mIsRefresh set makes configUI replace the adapter instead of
        // updating the old one.
        pageNo = 1;
        mIsRefresh = true;
        getUserScoreAddRecord(pageNo, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        pageNo = pageNo + 1;
        getUserScoreAddRecord(pageNo, false);
    }

    /**
     * A null list shows the empty placeholder. An empty page 1 drops both adapters, so setRefresh
     * attaches a new empty placeholder, and only pull-down stays allowed. An empty later page that
     * is not from cache adds the "no more" footer and also stops pull-up. A non-empty page removes
     * the footer and turns pull-up back on before the adapter is filled.
     */
    void configUI(boolean isCache) {
        try {
            if (AddRecordList == null) {
                setRefresh(false, false, true);
                return;
            }
            if (AddRecordList.size() == 0) {
                if (pageNo == 1) {
                    myIntegralAdapter = null;
                    mEmptyAdapter = null;
                    setRefresh(false, false, true);
                    mMyIntegralListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                if (pageNo > 1 && !isCache) {
                    setNoMore(mMyIntegralListView.getRefreshableView());
                    mMyIntegralListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                stopRefreshing();
                return;
            }
            removeNoMore(mMyIntegralListView.getRefreshableView());
            mMyIntegralListView.setMode(PullToRefreshBase.Mode.BOTH);
            // For example, a pull-up to page 2 reuses the adapter and hands it the new list, while
            // a pull-down always attaches a new adapter.
            if (myIntegralAdapter != null && !mIsRefresh) {
                myIntegralAdapter.setData(AddRecordList);
                myIntegralAdapter.notifyDataSetChanged();
            } else {
                myIntegralAdapter = new MyIntegralAdapter(mActivity, AddRecordList);
                mMyIntegralListView.setAdapter(myIntegralAdapter);
                mIsRefresh = false;
            }
        } catch (Exception e) {
        }
        stopRefreshing();
    }

    /**
     * 获取积分信息
     *
     * @param pageNo
     * @param isRefresh
     */
    private void getUserScoreAddRecord(int pageNo, boolean isRefresh) {
        String result = SSUserNet.getInstance().getUserScoreAddRecord("Score/getUserScoreAddRecord/<pageNo>/<token>/", String.valueOf(pageNo),
                SSApplication.getInstance().getAdminUser().userInfo.token);
        requestGet(result, WHAT_USER_SCORE_ADD_RECORD, isRefresh);
    }

    private void stopRefreshing() {
        // 停止刷新
        mMyIntegralListView.onRefreshComplete();
    }

    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // The placeholder is shown only while no records are on screen; once the record adapter
        // holds rows, load and error states leave the list as it is.
        if (myIntegralAdapter == null || myIntegralAdapter.getCount() <= 0) {
            if (isError) {
                mMyIntegralListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            if (mEmptyAdapter == null) {
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                // Tapping the placeholder runs the same path as a pull-down, so it retries from
                // page 1.
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPullDownToRefresh(mMyIntegralListView);
                    }
                });
                mMyIntegralListView.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(empty);
                mEmptyAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removing before adding keeps the footer from being attached twice when several empty
        // pages arrive in a row.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            // Clearing the reference makes the next setNoMore create a new footer view.
            mVNoMore = null;
        }
    }
}

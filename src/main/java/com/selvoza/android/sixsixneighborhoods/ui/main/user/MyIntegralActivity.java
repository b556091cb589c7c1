/*
 * Shows the user's score total in a list header and a paged list of score-add records, using two
 * GET requests that are told apart by request codes. exInitAfter builds the header, shows a
 * loading placeholder and sends both requests. onSuccess and onError branch on the code: the score
 * goes to the header and to preferences, and record pages go through configUI, which switches the
 * list between an EmptyAdapter placeholder and a MyIntegralAdapter. Pulling down resets pageNo to
 * 1 and sets mIsRefresh so the next page builds a new adapter. Pulling up raises pageNo, and
 * failure paths lower it again.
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
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.MyIntegralAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAddRecord;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNoDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的积分
 */
public class MyIntegralActivity extends SSBaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, ExNetIble,
        ExReceiveIble {
    public static final String TAG = MyIntegralActivity.class.getSimpleName();
    /**
     * Both requests share one set of callbacks, so onInitNet, onSuccess and onError use these
     * codes to tell which response they are handling.
     */
    private static final int WHAT_USER_SCORE_ADD_RECORD = 1;
    private static final int WHAT_GET_APP_STATISTICS = 2;
    private TextView mMyIntegralCode;
    @ViewInject(R.id.fmu_lv_my_integral)
    private PullToRefreshListView mMyIntegralListView;
    @ViewInject(R.id.my_integral_title)
    private SSTittleBar mMyIntegralTitle;
    /**
     * Holds only the most recently parsed page; it is reassigned on each successful record
     * response and not accumulated here.
     */
    private List<NetAddRecord> AddRecordList;
    private MyIntegralAdapter myIntegralAdapter;
    private SSNoMoreLayout mVNoMore;
    /**
     * Page index, starting at 1, that is put into the record URL. It is incremented before a
     * pull-up request and decremented when that page fails, so the next pull-up asks for the same
     * page again.
     */
    private int pageNo = 1;
    private EmptyAdapter mEmptyAdapter;
    /**
     * While true, configUI builds a new MyIntegralAdapter instead of calling setData. It is set at
     * start and on pull-down, and cleared once the adapter is built.
     */
    private boolean mIsRefresh;

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(MyIntegralActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_integral;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        // Passes this activity to initIble as both the ExNetIble and the ExReceiveIble
        // implementation; no third argument is given.
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        super.exInitView();
    }

    /**
     * 获取用户积分
     */
    private void getUserScore() {
        // The token is read from the admin user on every call. true is passed in the same position
        // where getUserScoreAddRecord passes its isRefresh flag.
        requestGet(
                SSUserNet.getInstance().getMyAppStatistics(
                        "users/getMyAppStatistics/<token>/",
                        SSApplication.getInstance().getAdminUser().userInfo.token),
                WHAT_GET_APP_STATISTICS, true);
    }

    @Override
    protected void exInitAfter() {
        // Set so that the first non-empty page of records creates the adapter.
        mIsRefresh = true;
        mMyIntegralTitle.setTitle(getString(R.string.my_integral), true);
        mMyIntegralTitle.getBack();

        mMyIntegralListView.setMode(PullToRefreshBase.Mode.BOTH);
        // attachToRoot is false, so the list is used only for layout parameters. addHeaderView
        // below does the attaching.
        View headerView = getLayoutInflater().inflate(
                R.layout.activity_my_integral_head_display,
                mMyIntegralListView.getRefreshableView(), false);

        mMyIntegralCode = (TextView) headerView
                .findViewById(R.id.fmu_tv_my_integral_code);

        mMyIntegralListView.getRefreshableView()
                .setFooterDividersEnabled(false);
        mMyIntegralListView.getRefreshableView()
                .setHeaderDividersEnabled(false);
        // The header is added before any setAdapter call, which ListView on older Android versions
        // requires.
        mMyIntegralListView.getRefreshableView().addHeaderView(headerView);
        mMyIntegralListView.onRefreshComplete();
        mMyIntegralListView.setOnRefreshListener(this);
        // No record adapter exists yet, so this always shows the loading placeholder through
        // EmptyAdapter.
        setRefresh(true, false, false);
        // The two requests are sent back to back, and their responses reach onSuccess or onError
        // separately, each with its own code.
        getUserScore();
        getUserScoreAddRecord(pageNo, false);

    }

    @Override
    public Map<String, String> onInitNet(int what) {
        switch (what) {
            case WHAT_USER_SCORE_ADD_RECORD:
            case WHAT_GET_APP_STATISTICS:
                // Both requests send the same generated extra parameters. Any other code gets
                // null.
                return SSGenerateNet.getInstance().generateParamExt();
        }
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache,
                          String userDef) {
        ExLog.getInstance().e(
                TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        // An empty body counts as an error. The error placeholder appears only while no records
        // are shown (see setRefresh).
        if (ExIs.getInstance().isEmpty(result)) {
            stopRefreshing();
            setRefresh(false, true, false);

        } else {
            // Parses the common envelope. A status of 1 is the only success case, and anything
            // else goes to the else branch.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(
                    result, RequestResult.class);

            if (null != net && 1 == net.result.status) {
                switch (what) {
                    case WHAT_USER_SCORE_ADD_RECORD:

                        mMyIntegralListView.onRefreshComplete();
                        // net.data comes out as a generic object, so it is serialised back to JSON
                        // and parsed again as a list of NetAddRecord.
                        AddRecordList = ExConvert.getInstance().getString2List(
                                new Gson().toJson(net.data),
                                NetAddRecord.class);
                        configUI(isCache);
                        break;

                    case WHAT_GET_APP_STATISTICS:

                        NetNoDataBean netNoDataBean = ExConvert.getInstance()
                                .getString2Cls(new Gson().toJson(net.data),
                                        NetNoDataBean.class);
                        // The score is shown and stored only if the second conversion gives a
                        // bean.
                        if (netNoDataBean != null) {
                            setPrice(netNoDataBean.score);
                        }
                        break;
                }
            } else {
                if (net == null) {
                    ExLog.getInstance().e(
                            TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(
                            TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance(mActivity).showBlackOnTop(net.result.message);
                }
                // Rolls back a failed later page. For example, if page 3 fails, pageNo goes back
                // to 2 and the next pull-up asks for 3 again. Page 1 never drops below 1.
                if (what == WHAT_USER_SCORE_ADD_RECORD && pageNo > 1) {
                    pageNo--;
                }
                stopRefreshing();
                setRefresh(false, true, false);
            }
        }
    }

    private void setPrice(String value) {
        // The same value goes to the header text and to the "my_user_score" preference.
        mMyIntegralCode.setText(value);
        ExPerference.getInstance(mContext)
                .putString("my_user_score", value);
    }

    @Override
    public void onError(int what, int statusCode, String message,
                        String userDef) {
        // Only the record request is handled. A failed score request changes nothing here.
        switch (what) {
            case WHAT_USER_SCORE_ADD_RECORD: {
                ExLog.getInstance().e(
                        "Exception " + TAG + "=e{" + statusCode + "}/mesaage{"
                                + message + "}/what{" + what + "}");
                SSToastUtil.getInstance(mActivity).showBlackOnTop(
                        R.string.tip_net_error);
                if (pageNo > 1) {
                    pageNo--;
                }
                stopRefreshing();
                setRefresh(false, true, false);
            }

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
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Starts over from page 1, with mIsRefresh set so the adapter is rebuilt instead of
        // updated.
        pageNo = 1;
        mIsRefresh = true;
        getUserScoreAddRecord(pageNo, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances first and requests the new page. onSuccess and onError undo this if the page
        // fails.
        pageNo++;
        getUserScoreAddRecord(pageNo, false);
    }

    void configUI(boolean isCache) {
        try {
            // A failed list conversion shows the empty placeholder. onSuccess has already
            // completed the refresh indicator before calling here.
            if (AddRecordList == null) {
                setRefresh(false, false, true);
                return;
            }
            if (AddRecordList.size() == 0) {
                // An empty first page shows the empty placeholder and allows only pull-down.
                if (pageNo == 1) {
                    setRefresh(false, false, true);
                    mMyIntegralListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // An empty later page from a fresh response adds the "no more" footer and turns
                // off pull-up. pageNo stays at the empty page.
                if (pageNo > 1 && !isCache) {
                    setNoMore(mMyIntegralListView.getRefreshableView());
                    mMyIntegralListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                stopRefreshing();
                return;
            } else {
                // Any non-empty page clears the footer and turns pulling back on in both
                // directions.
                removeNoMore(mMyIntegralListView.getRefreshableView());
                mMyIntegralListView.setMode(PullToRefreshBase.Mode.BOTH);
                if (myIntegralAdapter == null || mIsRefresh) {
                    myIntegralAdapter = new MyIntegralAdapter(MyIntegralActivity.this, AddRecordList);
                    mMyIntegralListView.setAdapter(myIntegralAdapter);
                    mIsRefresh = false;
                } else {
                    myIntegralAdapter.setData(AddRecordList);
                    myIntegralAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
        stopRefreshing();
    }

    /**
     * 获取用户添加积分的特殊的基本信息
     */
    private void getUserScoreAddRecord(int pageNo, boolean isRefresh) {
        requestGet(SSUserNet
                        .getInstance()
                        .getUserScoreAddRecord(
                                "Score/getUserScoreAddRecord/<pageNo>/<token>/",
                                String.valueOf(pageNo),
                                SSApplication.getInstance().getAdminUser().userInfo.token),
                WHAT_USER_SCORE_ADD_RECORD, isRefresh);
    }


    private void stopRefreshing() {
        mMyIntegralListView.onRefreshComplete();
    }

    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // The placeholder is only touched while no record rows are shown, so later failures leave
        // existing records in view.
        if (myIntegralAdapter == null || myIntegralAdapter.getCount() <= 0) {
            if (isError) {
                // Errors turn off pulling in both directions, which leaves the placeholder's click
                // as the way to reload.
                mMyIntegralListView.setMode(PullToRefreshBase.Mode.DISABLED);

            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            // The placeholder adapter is made once and reused. Later calls only replace its Empty
            // state and notify it.
            if (mEmptyAdapter == null) {
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the placeholder acts like a pull-down: page 1 and a rebuilt
                        // adapter.
                        MyIntegralActivity.this.onPullDownToRefresh(mMyIntegralListView);
                    }
                });
                mMyIntegralListView.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(empty);
                mEmptyAdapter.notifyDataSetChanged();
            }
        }
    }


    // 显示没有更多
    private void setNoMore(ListView listView) {
        // The footer view is created lazily. It is removed before being added again, so repeated
        // calls do not stack copies.
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    // 移除没有更多
    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            // Cleared so that the next setNoMore builds a new footer instance.
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }

}

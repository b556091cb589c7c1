/*
 * Shows the user's point balance in a list header above a paged list of point-redeemable products,
 * with pull-down refresh and pull-up paging. getUserScore runs from exInitAfter and from onResume;
 * a successful balance reply stores the score, resets pageNo to 1 and requests the first page, so
 * the product list is reloaded after each balance fetch. Page replies go through configUI, which
 * rebuilds the adapter on page 1, appends on later pages, and on an empty page switches to the
 * EmptyAdapter or adds a no-more footer. setRefresh changes the EmptyAdapter's loading, error and
 * empty states only while no products are shown. The screen also receives
 * ACTION_UPDATE_QUESTION_TOAST, sent by sendBroadcastOfToast, and shows the carried text as a
 * green toast through the handler.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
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
import com.selvoza.android.sixsixneighborhoods.adapter.ProductListAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetIntegralMall;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNoDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的-积分兑换商城
 */
public class IntegralMallActivity extends SSBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ExNetIble, ExReceiveIble {

    public static final String TAG = IntegralMallActivity.class.getSimpleName();

    /**
     * Extra key holding the toast text inside an ACTION_UPDATE_QUESTION_TOAST broadcast.
     */
    public static final String EXTRA_QUESTION_ID = TAG + "question_id";
    public static final String ACTION_UPDATE_QUESTION_TOAST = TAG + "update_question_toast";
    /**
     * Handler code that carries a received toast from onReceive to exMessage.
     */
    public static final int WHAT_UPDATE_QUESTION_TOAST = 1000;

    /**
     * Request codes for the product page and the balance; both are matched in onInitNet and
     * onSuccess, and the page code also in onError.
     */
    private static final int WHAT_GET_USER_SCORE_SHOP_LIST = 3;
    private static final int WHAT_GET_APP_STATISTICS = 4;


    @ViewInject(R.id.fmu_lv_listview)
    PullToRefreshListView mIntegralListView;

    private TextView mTvIntegrals;
    private LinearLayout mllMyIntegral;//我的积分记录
    private LinearLayout mllMyIntegralRecord;//积分获取记录
    private ProductListAdapter productListAdapter;
    /**
     * Page to request; set to 1 on pull-down and after a balance reply, raised on pull-up, and
     * lowered again when a page request beyond 1 fails.
     */
    private int pageNo = 1;
    /**
     * Latest page as parsed; integralMallsAllList gathers every page shown so far.
     */
    List<NetIntegralMall> integralMallsList = new ArrayList<>();
    List<NetIntegralMall> integralMallsAllList = new ArrayList<>();//用于储存所有的数据

    private SSNoMoreLayout mVNoMore;
    private EmptyAdapter mEmptyAdapter;

    @ViewInject(R.id.integral_mall_title)
    private SSTittleBar IntegralMallTitle;

    public static void start(Activity activity) {

        ExActivity.getInstance(activity).start(IntegralMallActivity.class);
    }

    /**
     * Static so another screen, such as the exchange form, can raise a toast here just before it
     * finishes.
     */
    public static void sendBroadcastOfToast(Context context, String question) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_QUESTION_ID, question);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_UPDATE_QUESTION_TOAST, extras);
    }

    @Override
    protected int exInitLayout() {

        return R.layout.activity_integral_mall;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        initIble(this, this, null);

    }

    @Override
    protected void exInitView() {
        super.exInitView();

    }

    private void getUserScore() {
        // The <token> placeholder in the action path is passed with the logged-in user's token.
        requestGet(SSUserNet.getInstance().getMyAppStatistics("users/getMyAppStatistics/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_APP_STATISTICS, true);
    }

    @Override
    protected void exInitAfter() {

        IntegralMallTitle.setTitle(R.string.integral_mall, true);
        IntegralMallTitle.getBack();
        IntegralMallTitle.getExt().setText(getString(R.string.integral_rules));
        IntegralMallTitle.getExt().setTextColor(getResources().getColor(R.color.ss_999999));
        IntegralMallTitle.getExt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 积分规则
                String mURL = SSApplication.getInstance().mServerHostResUrl + "/static/role/rulesOfPoints.html";
                WebActivity.start(IntegralMallActivity.this, mURL, WebActivity.TYPE_URL, "");
            }
        });

        // BOTH allows pull-down and pull-up; configUI narrows this to PULL_FROM_START once a
        // non-cached page comes back empty.
        mIntegralListView.setMode(PullToRefreshBase.Mode.BOTH);
        mIntegralListView.setOnRefreshListener(this);
        mIntegralListView.onRefreshComplete();

        // 添加头部布局
        View headerView = getLayoutInflater().inflate(R.layout.activity_integral_mall_header_display, mIntegralListView.getRefreshableView(), false);
        mllMyIntegral = (LinearLayout) headerView.findViewById(R.id.fmu_ll_my_integral_record);
        mllMyIntegralRecord = (LinearLayout) headerView.findViewById(R.id.fmu_ll_integral_record);
        mTvIntegrals = (TextView) headerView.findViewById(R.id.fmu_tv_integral);
        // The header is added before any adapter is set, and stays in place when configUI or
        // setRefresh swaps adapters later.
        mIntegralListView.getRefreshableView().addHeaderView(headerView);


        // 添加底部布局
        View footerView = getLayoutInflater().inflate(R.layout.activity_integral_mall_footer_display, mIntegralListView.getRefreshableView(), false);
        mIntegralListView.getRefreshableView().setFooterDividersEnabled(false);
        mIntegralListView.getRefreshableView().setHeaderDividersEnabled(false);
        mIntegralListView.getRefreshableView().addFooterView(footerView);
        mllMyIntegral.setOnClickListener(this); // 我的积分记录Jump
        mllMyIntegralRecord.setOnClickListener(this);// 积分获取记录Jump
        // Shows the EmptyAdapter's loading state until the first reply arrives.
        setRefresh(true, false, false);
        getUserScore();
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_UPDATE_QUESTION_TOAST:
                // onReceive puts the broadcast's extras bundle in msg.obj.
                Bundle extras = (Bundle) msg.obj;
                if (extras != null) {
                    String question = extras.getString(EXTRA_QUESTION_ID);
                    SSToastUtil.getInstance().showGreenOnTop(this, question);
                }
                break;

        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> mapParam = null;
        switch (what) {
            case WHAT_GET_USER_SCORE_SHOP_LIST:
            case WHAT_GET_APP_STATISTICS:
                mapParam = SSGenerateNet.getInstance().generateParamExt();
                break;

        }
        return mapParam;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (ExIs.getInstance().isEmpty(result)) {
            stopRefreshing();
            setRefresh(false, true, false);
        } else {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only status 1 is handled; an unparsable reply or any other status stops the spinner
            // and shows the error state, with the server's message as a red toast when there is
            // one.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_USER_SCORE_SHOP_LIST://获取积分商城商品列表
                        // data is turned back into JSON with Gson and parsed as a list of
                        // NetIntegralMall.
                        integralMallsList = ExConvert.getInstance().getString2List(new Gson().toJson(net.data), NetIntegralMall.class);
                        if (integralMallsList != null) {
                            mIntegralListView.onRefreshComplete();
                            // isCache is passed on so a cached empty page does not add the no-more
                            // footer.
                            configUI(isCache);
                        } else {
                            setRefresh(false, false, true);
                        }
                        break;
                    case WHAT_GET_APP_STATISTICS://获取用户积分
                        NetNoDataBean netNoDataBean = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetNoDataBean.class);
                        if (netNoDataBean != null) {
                            setPrice(netNoDataBean.score);
                            // The list is reloaded from page 1 so pages already shown are not appended again.
                            pageNo = 1;
                            getScoreShopList(pageNo, false);

                        } else {
                            setRefresh(false, false, true);
                        }
                        break;
                }
            } else {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showRedOnTop(this, net.result.message);
                }
                stopRefreshing();
                setRefresh(false, true, false);
            }
        }
    }

    private void setPrice(String value) {
        mTvIntegrals.setText(value);
        // The balance is also saved under "my_user_score" in preferences.
        ExPerference.getInstance(mContext).putString("my_user_score", value);
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
        // Undoes the pull-up increment so the next pull-up asks for the same page again; page 1 is
        // never lowered to 0.
        if (what == WHAT_GET_USER_SCORE_SHOP_LIST && pageNo > 1) {
            pageNo--;
        }
        stopRefreshing();
        setRefresh(false, true, false);
    }

    @Override
    public String[] onInitReceive() {
        // Registers the one action that onReceive handles.
        return new String[]{ACTION_UPDATE_QUESTION_TOAST};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        ExLog.getInstance().e("onReceive:" + action);
        if (action.equals(ACTION_UPDATE_QUESTION_TOAST)) {
            if (extras != null) {
                // The toast is posted through mHandler, so exMessage shows it rather than
                // onReceive.
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_UPDATE_QUESTION_TOAST;
                msg.obj = extras;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmu_ll_my_integral_record://我的积分记录Jump
                // ScoreGetFragment is started as an activity; clicks on the other header row reach
                // the default branch.
                Intent intentMyIntegral = new Intent(this, ScoreGetFragment.class);
                startActivity(intentMyIntegral);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads from page 1, and true is passed as the isRefresh flag of the request.
        pageNo = 1;
        getScoreShopList(pageNo, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for the next page; onError steps pageNo back if that request fails.
        pageNo++;
        getScoreShopList(pageNo, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserScore();
        // 获取用户积分
    }

    /**
     * 统一刷新数据
     *
     * @param isCache
     */

    private void configUI(boolean isCache) {

        // For example, page 1 with 10 items replaces the whole list and builds a new adapter. Page
        // 3 with 0 non-cached items keeps the shown rows, adds the no-more footer and allows only
        // pull-down. Page 1 with 0 items drops the product adapter and shows the EmptyAdapter's
        // empty state.
        if (integralMallsList == null) {
            setRefresh(false, false, true);
        } else if (integralMallsList.size() == 0) {
            if (pageNo == 1) {
                integralMallsAllList.clear();
                productListAdapter = null;
                setRefresh(false, false, true);
                mIntegralListView.setAdapter(mEmptyAdapter);
            }
            if (pageNo > 0 && !isCache) {// 设置没有更多数据的状态
                setNoMore(mIntegralListView.getRefreshableView());
                mIntegralListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            // A non-empty page removes any no-more footer and turns pull-up back on.
            removeNoMore(mIntegralListView.getRefreshableView());
            mIntegralListView.setMode(PullToRefreshBase.Mode.BOTH);
            if (integralMallsList != null) {
                if (pageNo == 1) {

                    integralMallsAllList.clear();
                    // The page-1 list becomes the accumulated list handed to the new adapter;
                    // later pages are added to this same list before notifyDataSetChanged.
                    integralMallsAllList = integralMallsList;

                    productListAdapter = new ProductListAdapter();
                    productListAdapter.setList(this, integralMallsAllList);
                    mIntegralListView.setAdapter(productListAdapter);

                } else {
                    integralMallsAllList.addAll(integralMallsList);

                    if (integralMallsList.size() != 0) {
                        if (productListAdapter != null) {
                            productListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }


    /// 获取积分商品列表
    private void getScoreShopList(int pageNo, boolean isRefresh) {
        // pageNo and the user's token are passed along with the action path; isRefresh is
        // forwarded to requestGet.
        requestGet(SSUserNet.getInstance().getActionScoreShopList("Score/getScoreShopList/<pageNo>/<token>/", String.valueOf(pageNo), SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_USER_SCORE_SHOP_LIST, isRefresh, true);
    }

    private void stopRefreshing() {
        mIntegralListView.onRefreshComplete();
    }

    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {

        // With products on screen this does nothing, so a failed refresh keeps the current rows.
        // An error also disables pulling, which leaves a tap on the empty view as the way to
        // retry.
        if (productListAdapter == null || productListAdapter.getCount() <= 0) {
            if (isError) {
                mIntegralListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;

            // The EmptyAdapter is built once; later calls only swap its Empty state and notify it.
            if (mEmptyAdapter == null) {
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap on the empty view retries by reloading page 1.
                        onPullDownToRefresh(mIntegralListView);
                    }
                });
                mIntegralListView.setAdapter(mEmptyAdapter);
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
        // Removing before adding keeps repeated empty pages from stacking a second footer.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            // Cleared so setNoMore builds a fresh footer the next time one is needed.
            mVNoMore = null;
        }
    }
}

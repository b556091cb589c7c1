/*
 * Lists the communities around the user's own community and shows totals for communities and
 * neighbours. On start, exInitAfter reuses the list cached in the admin user's pubCommunityInfo if
 * it holds entries, and otherwise sends a GET with request code WHAT_GET_AROUND_COMMUNITY_LIST.
 * The networking base calls back onInitNet for the request parameters, then onSuccess or onError.
 * A successful response is parsed, written back to the same cache, and copied into the adapter's
 * list. An SSRefreshLayout serves as the list's empty view and is switched between loading, error
 * and empty states by setRefresh; tapping its error view repeats the request.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.AroundCommAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSActivityNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 说明:    周边的小区
 */
public class AroundCommActivity extends SSBaseActivity implements ExNetIble, View.OnClickListener {

    private static final String TAG = AroundCommActivity.class.getSimpleName();

    /**
     * Request code passed to requestGet and matched in onInitNet, onSuccess and onError to tell
     * this request apart.
     */
    private static final int WHAT_GET_AROUND_COMMUNITY_LIST = 0;

    @ViewInject(R.id.pub_title_bar)
    private SSTittleBar mTitleBar;

    @ViewInject(R.id.lv_around_comm_list)
    private PullToRefreshListView mContentList;

    @ViewInject(R.id.tv_comm_neigbor_num)
    private TextView mCommNeighborNumView;

    @ViewInject(R.id.tv_comm_num)
    private TextView mCommNumView;

    /**
     * Built in code rather than injected, and used as the list's empty view so its loading, error
     * and empty states sit where the rows would be.
     */
    private SSRefreshLayout mSflRefresh;

    private AroundCommAdapter mAdapter;

    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced, and notifyDataSetChanged then redraws it.
     */
    private ArrayList<NetAroundCommunityInfo> mAroundList = new ArrayList<>();

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(AroundCommActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_around_comm;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity as the network callback; the two null arguments leave the other
        // callbacks unset.
        initIble(this, null, null);
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.my_around_comm, true);
        mAdapter = new AroundCommAdapter(this, mAroundList);
        mSflRefresh = new SSRefreshLayout(this);
        // Pull-to-refresh is turned off, so a new load can only come from tapping the error view.
        mContentList.setMode(PullToRefreshBase.Mode.DISABLED);
        mContentList.setEmptyView(mSflRefresh);
        mContentList.setAdapter(mAdapter);
        // Starts in the loading state until exInitAfter either fills the list from cache or fires
        // the request.
        setRefresh(true, false, false);
    }

    @Override
    protected void exInitAfter() {
        // 优先使用已缓存的周边小区列表，没有时再请求
        NetAroundCommunityList aroundCommunity = SSApplication.getInstance().getAdminUser().pubCommunityInfo;
        // Cache hit path: only the community count is filled in here, while the neighbour total is
        // set only after a network load in onSuccess.
        if (aroundCommunity != null && !ExIs.getInstance().isEmpty(aroundCommunity.aroundList)) {
            SSApplication.getInstance().getAdminUser().pubCommunityInfo = aroundCommunity;
            mAroundList.clear();
            mAroundList.addAll(aroundCommunity.aroundList);
            mAdapter.notifyDataSetChanged();
            mCommNumView.setText(getString(R.string.has_around_comm, aroundCommunity.aroundList.size()));
            setRefresh(false, false, true);
        } else {
            getCommunityList();
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_GET_AROUND_COMMUNITY_LIST:
                setRefresh(true, false, false);
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
            default:
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (!ExIs.getInstance().isEmpty(result)) {
            // The body is first parsed as a generic RequestResult. Only status 1 counts as
            // success; any other status shows the server message as a toast, while a failed parse
            // is only logged. Either way the method returns early.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net == null || net.result.status != 1) {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(AroundCommActivity.this, net.result.message);
                }
                return;
            }
            switch (what) {
                case WHAT_GET_AROUND_COMMUNITY_LIST:
                    // Moves to the empty state before parsing, so if the list turns out null or
                    // empty the empty state stays on screen and nothing else changes.
                    setRefresh(false, false, true);
                    // net.data has no concrete type, so it is turned back into JSON with Gson and
                    // parsed again as NetAroundCommunityList.
                    NetAroundCommunityList aroundCommunity = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetAroundCommunityList.class);
                    if (aroundCommunity != null && !ExIs.getInstance().isEmpty(aroundCommunity.aroundList)) {
                        SSApplication.getInstance().getAdminUser().pubCommunityInfo = aroundCommunity;
                        mAroundList.clear();
                        mAroundList.addAll(aroundCommunity.aroundList);
                        mAdapter.notifyDataSetChanged();
                        mCommNumView.setText(getString(R.string.has_around_comm, aroundCommunity.aroundList.size()));
                        // The neighbour total adds up each community's num; for example, two
                        // communities with num 12 and 30 show 42.
                        int num = 0;
                        for (NetAroundCommunityInfo info : aroundCommunity.aroundList) {
                            num += info.num;
                        }
                        mCommNeighborNumView.setText(getString(R.string.has_around_neighbor, num));
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        switch (what) {
            case WHAT_GET_AROUND_COMMUNITY_LIST:
                setRefresh(false, true, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The <token> placeholder in the path is replaced with the admin user's token before the GET
     * is issued.
     */
    private void getCommunityList() {
        String url = SSActivityNet.getInstance().replaceToken("communities/aroundCommunityList/<token>/",
                        SSApplication.getInstance().getAdminUser().token
        );
        requestGet(url, WHAT_GET_AROUND_COMMUNITY_LIST, true);
    }

    /**
     * Takes three flags for loading, error and empty. Each call also replaces the error view's
     * click listener, so a retry is always wired up whatever state was set before.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isEmpty);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommunityList();
            }
        });
    }

}

/*
 * Fragment page that shows a pull-to-refresh list of users, either the users the account follows
 * (index 0) or the users following it (index 1), loaded in pages by a ts cursor. onAttach reads
 * the index. onResume and setUserVisibleHint call init when the page is selected and empty, or
 * when the refresh interval has passed. init sends one of two GET requests carrying mTs. onSuccess
 * parses the page into mTemp and mTempList, and setTs either replaces the accumulated mAll list or
 * appends to it. setRefresh shows an EmptyAdapter placeholder for loading, error or empty states
 * while no real rows exist. Follow changes sent with sendBroadcastAttention go through onReceive
 * and mHandler to exMessage, which edits the followed list in place.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.MyAttentionAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyAttentionList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUsers;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 我的关注Fragment <br>
 * PackagePath : com.selvoza.android.sixsixneighborhoods.ui.main.user
 */
public class MyAttentionActivityItemFragment extends SSBaseFragment implements ExNetIble, ExReceiveIble,
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    private static final String TAG = MyAttentionActivityItemFragment.class.getSimpleName();
    /**
     * Bundle keys, each prefixed with TAG; EXTRA_INDEX is set by
     * MyAttentionActivityFragment.initCell.
     */
    public static final String EXTRA_INDEX = TAG + "index";
    public static final String EXTRA_MY_ATTENTION = TAG + "is_attention";
    public static final String EXTRA_MY_ATTENTION_ID = TAG + "my_attention_id";
    public static final String EXTRA_MY_ATTENTION_USER_INFO = TAG + "my_attention_user_info";
    /**
     * Request codes; onInitNet and onSuccess treat both codes the same way.
     */
    private static final int WHAT_GET_MY_ATTENTION_LIST = 0X0001;                            // 获取我关注的用户列表
    private static final int WHAT_GET_MY_BE_ATTENTION_LIST = 0X0002;                        // 获取关注我的用户列表
    /**
     * Number of responses that must arrive before the refresh indicator stops; with 1, the first
     * response stops it.
     */
    private static final int CONSTANT_REQUEST_NUM = 1;
    /**
     * Values of mIndex that select the list, matching the page positions in
     * MyAttentionActivityFragment.
     */
    private static final int CATEGORY_GET_MY_ATTENTION_ACTIVITY = 0;
    private static final int CATEGORY_GET_MY_BE_ATTENTION_ACTIVITY = 1;
    @ViewInject(R.id.fmu_my_attention_ptrlv)
    private PullToRefreshListView mLvContent;               // 内容ListView

    /**
     * Page position from EXTRA_INDEX, which selects which of the two requests init sends.
     */
    private int mIndex;
    private boolean mIsPage;
    /**
     * Paging cursor sent in the request path: 0 asks for the first page and makes setTs replace
     * the list; otherwise it holds the ts from the previous response.
     */
    private long mTs;
    /**
     * Time of the last full reload in milliseconds, compared with the configured refresh interval
     * in setUserVisibleHint.
     */
    private long mRefreshTime;

    /**
     * The most recent page response; its ts becomes the cursor for the next pull-up.
     */
    private NetMyAttentionList mTemp = new NetMyAttentionList();
    /**
     * All users loaded so far; its users list is the list handed to the adapter.
     */
    private NetMyAttentionList mAll = new NetMyAttentionList();
    private MyAttentionAdapter myAttentionAdapter;
    private SSNoMoreLayout mVNoMore;
    private EmptyAdapter mEmptyAdapter;
    private List<NetUsers> mTempList;
    /**
     * Responses counted since the last stopRefreshing, checked against CONSTANT_REQUEST_NUM.
     */
    private int mLoadOverNum;
    public static final String ACTION_MY_ATTENTION_BROADCAST = "my_attention_broadcast";
    /**
     * Message code used to pass a received follow broadcast from onReceive to exMessage.
     */
    public static final int WHAT_MESSAGE_MY_ATTENTION = 1000;

    /**
     * Packs a follow change, its user id and the user object into a bundle, and broadcasts it
     * under ACTION_MY_ATTENTION_BROADCAST, the action this fragment lists in onInitReceive.
     */
    public static void sendBroadcastAttention(Context context, String isAttention, String Id, NetUsers userInfo) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MY_ATTENTION, isAttention);
        bundle.putString(EXTRA_MY_ATTENTION_ID, Id);
        bundle.putParcelable(EXTRA_MY_ATTENTION_USER_INFO, userInfo);
        ExAndroid.getInstance(context)
                .sendBroadcast(ACTION_MY_ATTENTION_BROADCAST, bundle);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MESSAGE_MY_ATTENTION:
                Bundle bundle = msg.getData();
                String isAttention = bundle.getString(EXTRA_MY_ATTENTION);
                String Id = bundle.getString(EXTRA_MY_ATTENTION_ID);
                // "no" removes the user by id and "yes" adds the user, but only on page 0, the
                // followed list; any other value, or a null adapter, changes nothing.
                if (!ExIs.getInstance().isEmpty(isAttention) && isAttention.equals("no") && myAttentionAdapter != null) {
                    if(mIndex ==0){
                        myAttentionAdapter.remove(Id);
                    }
                } else if (!ExIs.getInstance().isEmpty(isAttention) && isAttention.equals("yes") && myAttentionAdapter != null) {
                    if (mIndex == 0) {
                        NetUsers userInfo = (NetUsers) bundle.getParcelable(EXTRA_MY_ATTENTION_USER_INFO);
                        // addNew returns the row position of the added user, and the list is
                        // scrolled to that row.
                        int index = myAttentionAdapter.addNew(userInfo);
                        myAttentionAdapter.notifyDataSetChanged();
                        mLvContent.getRefreshableView().setSelection(index);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_MY_ATTENTION_BROADCAST};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if (action.equals(ACTION_MY_ATTENTION_BROADCAST)) {
            if (bundle != null) {
                // Hands the bundle to mHandler as message data, so the list changes happen in
                // exMessage under WHAT_MESSAGE_MY_ATTENTION.
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_MESSAGE_MY_ATTENTION;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page selected in the parent loads on resume, and only while nothing is loaded
        // yet; the other page loads when it becomes visible.
        if (mIndex == MyAttentionActivityFragment.currentItemIndex) {
            if (mAll.users == null || mAll.users.size() == 0) {
                startRefreshing();
                setRefresh(true, false, false);
                init();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads the index here, so mIndex is set before onResume compares it.
        mIndex = getArguments().getInt(EXTRA_INDEX);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isAdded()) {
                long nowTime = System.currentTimeMillis();
                // refreshInterval is taken as minutes, so 5 gives 5 * 60 * 1000 = 300000 ms;
                // mRefreshTime starts at 0, so the first visible call always reloads.
                if (nowTime - mRefreshTime > SSApplication.getInstance().getAppConfig().refreshInterval * 60 * 1000) {
                    startRefreshing();
                    setRefresh(true, false, false);
                    // Resets the cursor so that setTs replaces the whole list instead of
                    // appending.
                    mTs = 0;
                    init();
                    mRefreshTime = System.currentTimeMillis();
                }
            }
        }
    }

    private void init() {
        ExLog.getInstance().e("mIndex:" + mIndex + " init");
        // Any index other than 0 or 1 sends no request.
        if (mIndex == CATEGORY_GET_MY_ATTENTION_ACTIVITY) {
            getMyFollowupUsers();
        } else if (mIndex == CATEGORY_GET_MY_BE_ATTENTION_ACTIVITY) {
            getMyBeFollowedUsers();
        }
    }

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_activity_my_attention_item;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
    }

    @Override
    protected void exInitView(View rootView) {
        // BOTH turns on pull-down reload and pull-up load-more; setTs later narrows this to
        // PULL_FROM_START when no more pages arrive.
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvContent.setOnRefreshListener(this);
        // Shows the loading placeholder until the first response arrives.
        setRefresh(true, false, false);
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
        mIsPage = true;
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_GET_MY_ATTENTION_LIST:
            case WHAT_GET_MY_BE_ATTENTION_LIST:
                // Both list requests use the same parameters.
                map = SSGenerateNet.getInstance()
                        .generateParamExt(null);
                break;
            default:
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        switch (what) {
            case WHAT_GET_MY_ATTENTION_LIST:
            case WHAT_GET_MY_BE_ATTENTION_LIST:
                // The counter runs before the body is checked, so the indicator stops even for an
                // empty or failed response.
                mLoadOverNum++;
                if (mLoadOverNum == CONSTANT_REQUEST_NUM) {
                    stopRefreshing();
                }
                break;
            default:
                break;
        }
        // An empty body shows the error placeholder if no rows are loaded yet.
        if (ExIs.getInstance().isEmpty(result)) {
            setRefresh(false, true, false);
        } else {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_MY_ATTENTION_LIST:
                    case WHAT_GET_MY_BE_ATTENTION_LIST:
                        // The data field is serialized back to JSON with Gson and then parsed as
                        // NetMyAttentionList; a null result leaves the list unchanged.
                        NetMyAttentionList myAttentionList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetMyAttentionList.class);
                        if(myAttentionList != null){
                            mTemp = myAttentionList;
                            mTempList = myAttentionList.users;
                            // setTs reads mTempList together with the current mTs to decide
                            // whether to replace or append.
                            setTs();
                            stopRefreshing();
                        }
                        break;

                    default:
                        break;
                }
            } else {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{"
                            + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
                // A failed status or a parse failure shows the error placeholder; setRefresh
                // ignores this while rows exist.
                setRefresh(false, true, false);
            }
        }
    }

    private void showEmptyView() {
        if (isAdded()) {
            // Shows the empty placeholder only when no users are loaded.
            if (isAdded() && (mAll == null || mAll.users == null || mAll.users.size() == 0)) {
                setRefresh(false, false, true);
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
        stopRefreshing();
        // The error state also disables pulling when the list is empty; the retry then comes from
        // the placeholder click set up in setRefresh.
        setRefresh(false, true, false);
    }

    @Override
    public void onClick(View v) {

    }

    private void startRefreshing() {
        if (isAdded()) {
            // Scrolls to the top before the indicator is shown, so the pull-down header is
            // visible.
            if (mLvContent.getChildCount() > 0) {
                mLvContent.getRefreshableView().setSelection(0);
            }
            mLvContent.setAutoRefreshing();
        }
    }

    private void stopRefreshing() {
        if (isAdded()) {
            // Resets the counter so that the next request cycle counts from zero.
            mLoadOverNum = 0;
            mLvContent.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down reloads from the first page, and updating mRefreshTime makes
        // setUserVisibleHint wait another full interval.
        mTs = 0;
        mRefreshTime = System.currentTimeMillis();
        init();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-up sends the last response's ts as the cursor, so setTs appends the new page.
        if (mTemp != null) {
            mTs = mTemp.ts;
            init();
        }
    }

    /**
     * 获取我关注的用户列表
     */
    private void getMyFollowupUsers() {
        requestGet(SSUserNet.getInstance().getMyFollowupUsers("users/getMyFollowupUsers/<ts>/<token>/",
                mTs, SSApplication.getInstance().getAdminUser().token), WHAT_GET_MY_ATTENTION_LIST, true);
    }

    /**
     * 获取关注我的用户列表
     */
    private void getMyBeFollowedUsers() {
        requestGet(SSUserNet.getInstance().getMyBeFollowedUsers("users/getMyBeFollowedUsers/<ts>/<token>/",
                mTs, SSApplication.getInstance().getAdminUser().token), WHAT_GET_MY_BE_ATTENTION_LIST, true, true);
    }

    private void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.common_default_net_error);
    }

    /**
     * Merges the latest page into mAll based on mTs. An empty first page clears everything and
     * shows the empty placeholder. An empty later page shows the no-more footer. Either empty case
     * limits pulling to the start. A non-empty first page builds a new list and adapter, and a
     * non-empty later page is appended.
     */
    void setTs() {
        if (isAdded()) {
            if (mTempList == null || mTempList.size() == 0) {
                if (mTs == 0) {
                    removeNoMore(mLvContent.getRefreshableView());
                    mAll.users = null;
                    myAttentionAdapter = null;
                }
                if (mAll.users == null || mAll.users.size() == 0) {
                    // For example, if the first page returns 0 users, mAll.users is null and the
                    // empty placeholder is shown.
                    setRefresh(false, false, true);
                    mLvContent.setAdapter(mEmptyAdapter);
                    mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    // For example, if a later page is empty, the rows already loaded stay, the
                    // footer is added, and pull-up is turned off.
                    setNoMore(mLvContent.getRefreshableView());
                    mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                return;
            }
            if (mTs == 0) {
                removeNoMore(mLvContent.getRefreshableView());
                // Re-enables pull-up, which an earlier empty page may have turned off.
                mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
                mAll.users = new ArrayList<>();
                mAll.users.clear();
                mAll.users.addAll(mTempList);
                // A new adapter is built for each full reload and is given mAll.users through
                // setList.
                myAttentionAdapter = new MyAttentionAdapter(getActivity(),true,this);
                myAttentionAdapter.setList(mAll.users);
                mLvContent.setAdapter(myAttentionAdapter);

            } else {
                // Appends to the same list the adapter was given, so notifyDataSetChanged shows
                // the new rows.
                mAll.users.addAll(mTempList);
                myAttentionAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // Placeholder states apply only while there are no real rows; otherwise the call changes
        // nothing.
        if (myAttentionAdapter == null || myAttentionAdapter.getCount() <= 0) {
            if (isError) {
                // Pulling is disabled on error; the placeholder's click listener calls
                // onPullDownToRefresh to retry.
                mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            // The placeholder adapter is created and attached once, then reused with new flags.
            if (mEmptyAdapter == null) {
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPullDownToRefresh(mLvContent);
                    }
                });
                mLvContent.setAdapter(mEmptyAdapter);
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
        // Removing the footer first keeps repeated calls from adding it twice.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            // Cleared so that the next setNoMore creates a new footer view.
            mVNoMore = null;
        }
    }
}

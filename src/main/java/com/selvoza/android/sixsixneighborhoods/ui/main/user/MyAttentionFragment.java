/*
 * Shows the signed-in user's followed users as a paged pull-to-refresh list and lets them unfollow
 * from it. List requests carry a ts cursor: zero asks for the first page, and each reply's ts is
 * sent back to fetch the next page. onSuccess parses each reply and hands list pages to setTs,
 * which either replaces or appends to the accumulated mAll. setRefresh swaps in an EmptyAdapter
 * for loading, error or empty states while no rows exist. Follow and unfollow broadcasts are
 * routed through mHandler into exMessage, which patches the adapter in place.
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
import com.torsano.lib.core.utils.ExCacheLru;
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
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAttentionFragment extends SSBaseFragment implements ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    /**
     * Also used as the prefix of the extra keys and broadcast actions below, so they carry this
     * class's name.
     */
    private static final String TAG = MyAttentionFragment.class.getSimpleName();

    @ViewInject(R.id.fmu_my_attention_ptrlv)
    private PullToRefreshListView mLvContent;                        // 内容列表
    private MyAttentionAdapter myAttentionAdapter;                     // 我的关注适配器
    private EmptyAdapter mEmptyAdapter;                                // 空适配器

    private SSNoMoreLayout mVNoMore;
    /**
     * Counts finished list responses since the last stopRefreshing, which resets it to zero.
     */
    private int mLoadOverNum;

    private static final int WHAT_GET_MY_ATTENTION_LIST = 1;                   // 获取我的关注列表（分页）
    private static final int WHAT_GET_CANCEL_ATTENTION = 2;                    // 获取取消关注

    /**
     * With one request per load, the first list response always reaches this count and ends the
     * refresh animation.
     */
    private static final int CONSTANT_REQUEST_NUM = 1;                 // 固定请求次数

    /* ======================================== 数据参数 ======================================== */
    private int mIndex;
    private boolean mIsPage;
    /**
     * Starts at 0, so the first time the fragment becomes visible the elapsed time exceeds any
     * interval and a load runs.
     */
    private long mRefreshTime;                                 // 刷新时间
    /**
     * Paging cursor sent with each list request; 0 means first page and makes setTs rebuild the
     * list instead of appending.
     */
    private long mTs;

    private static final int CATEGORY_GET_MY_ATTENTION_ACTIVITY = 0;
    /**
     * Latest page as parsed; its ts becomes the cursor for the next pull-up.
     */
    private NetMyAttentionList mTemp = new NetMyAttentionList();
    /**
     * Accumulated users backing myAttentionAdapter; its users list is rebuilt on a first page and
     * extended on later ones.
     */
    private NetMyAttentionList mAll = new NetMyAttentionList();

    /**
     * Users of the latest page, copied into mAll.users by setTs.
     */
    private List<NetUsers> mTempList;

    /**
     * 数据分发处理
     */
    public static final int WHAT_MESSAGE_MY_ATTENTION = 1000;                  // 数据分发：关注
    public static final int WHAT_MESSAGE_CANCEL_ATTENTION = 1001;                  // 数据分发：取消关注

    /**
     * Bundle keys shared by the static senders and the receiving code below.
     */
    public static final String EXTRA_MY_ATTENTION = TAG + "is_attention";
    public static final String EXTRA_MY_ATTENTION_ID = TAG + "my_attention_id";
    public static final String EXTRA_MY_ATTENTION_USER_INFO = TAG + "my_attention_user_info";

    // 广播与分发 Action
    public static final String ACTION_MY_ATTENTION_BROADCAST = TAG + "my_attention_broadcast";
    public static final String ACTION_CANCEL_ATTENTION_BROADCAST = TAG + "cancel_attention_broadcast";


    /**
     * 发送关注广播
     *
     * @param context  上下文
     * @param userInfo 实体
     */
    public static void sendBroadcastAttention(Context context, NetUsers userInfo) {
        // A null user sends nothing.
        if (userInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_MY_ATTENTION_USER_INFO, userInfo);
            ExAndroid.getInstance(context).sendBroadcast(ACTION_MY_ATTENTION_BROADCAST, bundle);
        }
    }


    /**
     * 发送取消关注广播
     *
     * @param context 上下文
     * @param id      用户id
     */
    public static void sendBroadcastCancelAttention(Context context, String id) {
        // An empty id sends nothing.
        if (!ExIs.getInstance().isEmpty(id)) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_MY_ATTENTION_ID, id);
            ExAndroid.getInstance(context).sendBroadcast(ACTION_CANCEL_ATTENTION_BROADCAST, bundle);
        }
    }

    /**
     * 异步方法分发
     */
    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MESSAGE_MY_ATTENTION: {
                // The adapter exists only after a first page has loaded, so broadcasts arriving
                // earlier are dropped.
                if (myAttentionAdapter != null) {
                    Bundle bundle = msg.getData();
                    // 实体
                    NetUsers userInfo = bundle.getParcelable(EXTRA_MY_ATTENTION_USER_INFO);

                    // addNew returns the position of the inserted user, which the list then
                    // scrolls to.
                    int index = myAttentionAdapter.addNew(userInfo);
                    myAttentionAdapter.notifyDataSetChanged();

                    mLvContent.getRefreshableView().setSelection(index);
                }
            }
            break;
            case WHAT_MESSAGE_CANCEL_ATTENTION: {
                if (myAttentionAdapter != null) {
                    Bundle bundle = msg.getData();
                    // 用户id
                    String id = bundle.getString(EXTRA_MY_ATTENTION_ID);

                    // Unlike the follow case, no scroll or empty-state check is done after
                    // removal.
                    myAttentionAdapter.remove(id);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 广播接收
     *
     * @return Action数组
     */
    @Override
    public String[] onInitReceive() {
        // Both actions are handled in onReceive.
        return new String[]{ACTION_MY_ATTENTION_BROADCAST, ACTION_CANCEL_ATTENTION_BROADCAST};
    }

    /**
     * Action
     * {@link #ACTION_MY_ATTENTION_BROADCAST}
     *
     * @param intent：用于获取数据
     */
    @Override
    public void onReceive(Intent intent) {
        // Matching intents are forwarded as handler messages so the list is changed in exMessage;
        // an intent with no extras is ignored.
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        // 关注
        if (action.equals(ACTION_MY_ATTENTION_BROADCAST) && bundle != null) {
            // 发送消息
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_ATTENTION;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        // 取消关注
        else if (action.equals(ACTION_CANCEL_ATTENTION_BROADCAST) && bundle != null) {
            // 发送消息
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_CANCEL_ATTENTION;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 列表为空时重新加载
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while nothing has been loaded, so returning to a filled list keeps its rows
        // and position.
        if (mAll.users == null || mAll.users.size() == 0) {
            startRefreshing();
            setRefresh(true, false, false);
            init();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 用于Viewpager标识当前Fragment
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            // 检测是否需要刷新
            long nowTime = System.currentTimeMillis();
            // refreshInterval is in minutes; for example 5 gives 5 * 60 * 1000 = 300000 ms.
            long interval = SSApplication.getInstance().getAppConfig().refreshInterval * 60 * 1000;
            if (nowTime - mRefreshTime > interval) {
                startRefreshing();
                setRefresh(true, false, false);
                // Reset so the reply is treated as a first page and replaces the list.
                mTs = 0;
                init();
                // Stamped after starting the load, so the next visibility change within the
                // interval does nothing.
                mRefreshTime = System.currentTimeMillis();
            }
        }
    }

    private void init() {
        getMyFollowupUsers(false);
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
        // 设置支持上拉刷新与下拉加载
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvContent.setOnRefreshListener(this);
        // Shows the loading placeholder until the first reply arrives.
        setRefresh(true, false, false);
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
        mIsPage = true;
    }

    /**
     * 封装请求参数
     *
     * @param what 请求标识
     * @return 请求参数
     */
    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        switch (what) {
            case WHAT_GET_MY_ATTENTION_LIST: {
                // List requests are cached under the group key "my_attention_per", the same key
                // removed after a successful unfollow.
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "my_attention_per");
                break;
            }
            case WHAT_GET_CANCEL_ATTENTION:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;

    }

    /**
     * 统一返回数据
     *
     * @param result  返回结果
     * @param isCache 是否缓存
     * @param what    请求标识
     * @param userDef 自定义信息
     */
    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        switch (what) {
            case WHAT_GET_MY_ATTENTION_LIST: {
                // Every list response, even a cached or empty one, counts toward stopping the
                // animation.
                mLoadOverNum++;
                if ((mLoadOverNum == CONSTANT_REQUEST_NUM)) {
                    // 停止加载动画
                    stopRefreshing();
                }
            }
            break;
            default:
                break;
        }

        // An empty body shows the error state; setRefresh ignores this if rows are already shown.
        if (ExIs.getInstance().isEmpty(result)) {
            // 错误状态布局
            setRefresh(false, true, false);
        } else {
            // The envelope is parsed first; only status 1 counts as success.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_MY_ATTENTION_LIST: {
                        // net.data comes from parsing the raw class, so it is turned back into
                        // JSON and parsed again as a typed NetMyAttentionList.
                        NetMyAttentionList myAttentionList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetMyAttentionList.class);
                        if (myAttentionList != null) {
                            // mTemp and mTempList must be set before setTs, which reads them.
                            mTemp = myAttentionList;
                            mTempList = myAttentionList.users;
                            setTs();
                            // 请求完所有数据
                            stopRefreshing();
                        }
                    }
                    break;
                    case WHAT_GET_CANCEL_ATTENTION: {
                        if (mActivity != null) {
                            SSToastUtil.getInstance().showGreenOnTop(mActivity, getString(R.string.person_attention_cancel_success));
                            // 从列表中删除该用户
                            if (myAttentionAdapter != null && !ExIs.getInstance().isEmpty(userDef)) {
                                myAttentionAdapter.remove(userDef);
                                // When the last row goes, the empty state is set before the empty
                                // adapter is attached, because setRefresh skips its work while
                                // rows remain.
                                if (myAttentionAdapter != null && myAttentionAdapter.getCount() == 0) {
                                    setRefresh(false, false, true);
                                    mLvContent.setAdapter(mEmptyAdapter);
                                }
                            }
                            // Tells the other attention list that this user is no longer followed.
                            MyAttentionBeFragment.sendBroadcastAttention(mActivity, false, userDef);
                            // 更新缓存
                            ExCacheLru.getInstance(mActivity).removeByGroupKey("my_attention_per");
                        }
                    }
                    break;
                    default:
                        break;
                }
            } else {
                // A reply that cannot be parsed is only logged; a non-1 status also shows the
                // server's message.
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
                // 错误状态布局
                setRefresh(false, true, false);
            }
        }
    }


    /**
     * Shows the empty state only while attached and while no users have been accumulated.
     */
    private void showEmptyView() {
        if (isAdded()) {
            if (mAll == null || mAll.users == null || mAll.users.size() == 0) {
                setRefresh(false, false, true);
            }
        }
    }


    /**
     * 统一错误处理
     *
     * @param statusCode 状态码
     * @param message    返回内容
     * @param what       请求标识
     * @param userDef    自定义信息
     */
    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        // Every failed request shows the network toast; only list failures also change the layout.
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
        switch (what) {
            case WHAT_GET_MY_ATTENTION_LIST:
                stopRefreshing();
                // 错误状态布局
                setRefresh(false, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * 取消关注用户
     *
     * @param category 请求种类
     * @param objectId 用户id
     */
    private void getCancelFollowUp(String category, String objectId) {
        // The template placeholders are filled with category, objectId and the user's token;
        // objectId is also passed as the user-defined value returned to onSuccess or onError.
        requestPutByBody(SSUserNet.getInstance().getCancelFollowup("users/cancelFollowup/<category>/<id>/<token>/",
                category, objectId, SSApplication.getInstance().getAdminUser().userInfo.token), SSGenerateNet.getInstance().getBody(), WHAT_GET_CANCEL_ATTENTION, true, objectId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_follow_up_btn: {
                // Rapid repeat taps are ignored by the fast-click check.
                if (!Utility.isFastClick()) {
                    // The clicked view's tag must hold the row's NetUsers.
                    getCancelFollowUp("user", ((NetUsers) v.getTag()).objId);
                }
            }
            break;

        }
    }


    /**
     * 调出刷新
     */
    private void startRefreshing() {
        if (isAdded()) {
            // Scrolls to the top first so the refresh header is visible.
            if (mLvContent.getChildCount() > 0) {
                mLvContent.getRefreshableView().setSelection(0);
            }
            mLvContent.setAutoRefreshing();
        }
    }

    /**
     * 停止刷新
     */
    private void stopRefreshing() {
        if (isAdded()) {
            // Resetting here keeps the next load's count starting from zero.
            mLoadOverNum = 0;
            mLvContent.onRefreshComplete();
        }
    }

    /*
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Restarts paging from the first page, and the timestamp delays the next
        // visibility-triggered reload.
        mTs = 0;
        mRefreshTime = System.currentTimeMillis();
        getMyFollowupUsers(false);

    }

    /*
     * 上拉加载
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Sends the last page's ts so the server returns the following page.
        if (mTemp != null) {
            mTs = mTemp.ts;
            getMyFollowupUsers(true);
        }
    }

    /**
     * 获取我的关注列表
     *
     * @param isRefresh 是否刷新
     */
    private void getMyFollowupUsers(boolean isRefresh) {
        // Uses the admin user's token and the current mTs; isRefresh is true only for pull-up
        // loads.
        requestGet(SSUserNet.getInstance().getMyFollowupUsers("users/getMyFollowupUsers/<ts>/<token>/",
                mTs, SSApplication.getInstance().getAdminUser().token), WHAT_GET_MY_ATTENTION_LIST, isRefresh);
    }

    /**
     * 根据ts刷新或追加列表数据
     */
    void setTs() {
        if (isAdded()) {
            // 第一次加载
            if (mTs == 0) {
                // A first page clears any no-more footer and re-enables both pull directions
                // before the list is rebuilt.
                removeNoMore(mLvContent.getRefreshableView());
                mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
                mAll.users = new ArrayList<>();
                mAll.users.clear();
                mAll.users.addAll(mTempList);
                // A new adapter is built for each first page, passing this fragment so row buttons
                // reach onClick.
                myAttentionAdapter = new MyAttentionAdapter(getActivity(),true, this);
                myAttentionAdapter.setList(mAll.users);
                // 列表为空
                if (mAll.users == null || mAll.users.size() == 0) {
                    setRefresh(false, false, true);
                    mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mLvContent.setAdapter(mEmptyAdapter);
                } else {
                    mLvContent.setAdapter(myAttentionAdapter);
                }
            }
            // 不是第一次加载
            else {
                // Later pages append to the same list the adapter already holds, so only a change
                // notification is needed.
                mAll.users.addAll(mTempList);
                myAttentionAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 设置刷新
     *
     * @param isLoading 是否加载
     * @param isError   是否错误
     * @param isEmpty   是否为空
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // 列表已有数据时不显示空布局
        if ((myAttentionAdapter != null) && (myAttentionAdapter.getCount() > 0)) {
            // Once real rows are shown, loading, error and empty placeholders are never shown over
            // them.
            return;
        }

        if (isError) {
            // The error state disables both pull directions; retrying goes through the
            // placeholder's click listener.
            mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
        empty.isLoading = isLoading;
        empty.isError = isError;
        empty.isEmpty = isEmpty;

        // The empty adapter is created once and its click listener reloads the first page via
        // onPullDownToRefresh.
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
            // Later calls only update the state of the existing adapter and do not reattach it to
            // the list.
            mEmptyAdapter.setEmpty(empty);
            mEmptyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置列表项没有更多结点
     */
    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removing before adding keeps the footer from being added twice.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    /**
     * 清除无更多结点的视图
     */
    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            // Nulled so a later setNoMore creates a fresh footer.
            mVNoMore = null;
        }
    }
}

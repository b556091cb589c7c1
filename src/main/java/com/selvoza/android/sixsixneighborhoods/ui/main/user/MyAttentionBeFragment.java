/*
 * Shows a paged list of the users who follow the current user, each row with a follow or unfollow
 * button. Loading starts from exInitView or from setUserVisibleHint through getMyBeFollowedUsers.
 * onSuccess parses each page into mTemp and mTempList, and setTs either replaces mAll.users or
 * appends to it. A button tap in onClick flips the row at once, then sends a POST or PUT that
 * carries the user id as userDef. Success confirms the change, notifies MyAttentionFragment and
 * clears the cached list; failure calls revertFollowUp. Broadcasts from elsewhere reach onReceive,
 * pass through mHandler, and update a row in exMessage.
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

public class MyAttentionBeFragment extends SSBaseFragment implements
        ExNetIble, ExReceiveIble,PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener{

    /**
     * Message code that onReceive posts and exMessage handles, so a follow-state broadcast becomes
     * a row update.
     */
    public static final int WHAT_MESSAGE_MY_ATTENTION       = 1000;
    private static final int CATEGORY_GET_MY_ATTENTION_ACTIVITY = 0x00;
    private static final int CATEGORY_GET_MY_BE_ATTENTION_ACTIVITY=0X01;

    @ViewInject(R.id.fmu_my_attention_ptrlv)
    private PullToRefreshListView mLvContent;
    /**
     * Holds the latest page only; onPullUpToRefresh reads its ts as the cursor for the next page.
     */
    private NetMyAttentionList mTemp = new NetMyAttentionList();//仅用来获取ts
    /**
     * Accumulates every loaded page; its users list is the same list handed to myAttentionAdapter,
     * so appending to it and calling notifyDataSetChanged shows new rows.
     */
    private NetMyAttentionList mAll  = new NetMyAttentionList();
    private EmptyAdapter mEmptyAdapter;
    private MyAttentionAdapter myAttentionAdapter;



    private SSNoMoreLayout mVNoMore;
    /**
     * Request codes shared by onInitNet, onSuccess, onError and revertFollowUp to tell the list
     * request apart from follow and unfollow requests.
     */
    private static final int   WHAT_GET_MY_BE_ATTENTION_LIST=  2;
    private static final int CONSTANT_REQUEST_NUM = 1;
    private static final int WHAT_GET_ATTENTION=3;
    private static final int WHAT_GET_CANCEL_ATTENTION=4;

    private static final String TAG = MyAttentionBeFragment.class.getSimpleName();
    //当前页面加载数量
    private int     mLoadOverNum;

    /**
     * Paging cursor sent with the list request; 0 asks for the first page and makes setTs replace
     * the list instead of appending.
     */
    private long    mTs;
    /**
     * Time of the last full reload, compared in setUserVisibleHint to limit reloads.
     */
    private long mRefreshTime;   //记录刷新时间

    //我的关注  仅有更新状态已经请求过的不重新请求
    public static final String EXTRA_MY_ATTENTION = TAG + "is_attention";
    public static final String EXTRA_MY_ATTENTION_ID = TAG + "my_attention_id";
    public static final String ACTION_MY_ATTENTION_BROADCAST = TAG + "my_attention_broadcast";
    public static final String EXTRA_MY_ATTENTION_USER_INFO = TAG + "my_attention_user_info";

    /**
     * Packs the follow flag and user id into a Bundle under this class's keys and broadcasts it;
     * onReceive in any registered instance picks it up.
     */
    public static void sendBroadcastAttention(Context context,boolean isAttention,String Id){
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_MY_ATTENTION, isAttention);
        bundle.putString(EXTRA_MY_ATTENTION_ID, Id);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_MY_ATTENTION_BROADCAST, bundle);
    }

    //通信设计
    @Override
    protected void exMessage(int what, Message msg) {
        // Looks up the row by user id and sets its follow flag; the adapter is notified even when
        // no row matches.
        switch (what){
            case WHAT_MESSAGE_MY_ATTENTION:
                if(myAttentionAdapter != null) {
                    Bundle bundle = msg.getData();
                    boolean isAttention = bundle.getBoolean(EXTRA_MY_ATTENTION);
                    String id = bundle.getString(EXTRA_MY_ATTENTION_ID);
                    NetUsers userInfo = myAttentionAdapter.getItemByUserId(id);
                    if (userInfo != null) {
                        userInfo.isFollowup = isAttention;
                    }
                    myAttentionAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_MY_ATTENTION_BROADCAST};
    }

    @Override
    public void onReceive(Intent intent) {
        // Forwards the broadcast bundle to mHandler so the row update happens in exMessage;
        // intents without extras are ignored.
        String action=intent.getAction();
        Bundle bundle = intent.getExtras();
        if(action.equals(ACTION_MY_ATTENTION_BROADCAST) && bundle != null){
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_ATTENTION;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    //生命周期
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && isAdded()){
            long nowTime = System.currentTimeMillis();
            // refreshInterval is in minutes, so a value of 5 gives 300000 ms; the list reloads
            // only when the page becomes visible and the last reload is older than that.
            if(nowTime - mRefreshTime > SSApplication.getInstance().getAppConfig().refreshInterval * 60 * 1000){
                // Shows the pull indicator and loading state, then resets mTs to 0 before init so
                // the response replaces the list.
                startRefreshing();
                setRefresh(true, false, false);
                mTs = 0;
                init();
            }
        }
    }

    /**
     * Issues the first-page request and records the reload time used by setUserVisibleHint.
     */
    private void init(){
        getMyBeFollowedUsers(false);
        mRefreshTime = System.currentTimeMillis();
    }

    //界面逻辑
    @Override
    protected int exInitLayout() {
        return R.layout.fragment_activity_my_attention_item;
    }

    @Override
    protected void exInitBundle() {
        initIble(this,this,null);
    }

    @Override
    protected void exInitView(View rootView) {
        // BOTH enables pull-down to reload from the first page and pull-up to fetch the next page.
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvContent.setOnRefreshListener(this);
        // Shows the loading state through the empty adapter until the first response arrives.
        setRefresh(true, false, false);
        init();
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Unknown codes return null. The list request uses the cache group "be_attention_per",
        // which a successful follow or unfollow clears so the next load is not served stale.
        HashMap<String, String> net = null;
        switch (what) {
            case WHAT_GET_MY_BE_ATTENTION_LIST:
                net = SSGenerateNet.getInstance().generateParamExtCache(null, "be_attention_per");
                break;
            case WHAT_GET_ATTENTION:
            case WHAT_GET_CANCEL_ATTENTION:
                net = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return net;
    }


    @Override
    public void onSuccess(int what, String result, boolean isCache,String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        switch (what) {
            case WHAT_GET_MY_BE_ATTENTION_LIST:
                // Only list responses count here; follow and unfollow responses leave the spinner
                // alone.
                mLoadOverNum ++;
                if(mLoadOverNum == 1)
                    stopRefreshing();
                break;
        }

        // An empty body is handled as a failure: any optimistic toggle is undone and the error
        // state is shown.
        if(ExIs.getInstance().isEmpty(result)) {
            revertFollowUp(what, userDef);
            setRefresh(false, true, false);
        } else {
            // Status 1 marks success. data is re-serialized with Gson and parsed again because
            // RequestResult holds it untyped.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what){
                    case WHAT_GET_MY_BE_ATTENTION_LIST:
                        NetMyAttentionList myAttentionList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetMyAttentionList.class);
                        if (myAttentionList != null) {
                            // Stores the page before setTs, which reads mTempList and mTs to
                            // decide whether to replace or append.
                            mTemp = myAttentionList;
                            mTempList = myAttentionList.users;
                            setTs();
                            stopRefreshing();
                        }
                        break;
                    case WHAT_GET_ATTENTION:
                        // userDef is the objectId passed in getFollowUp, used here to find the row
                        // to confirm.
                        if(mActivity != null) {
                            SSToastUtil.getInstance().showGreenOnTop(mActivity, getString(R.string.person_attention_success));
                            if(myAttentionAdapter != null) {
                                NetUsers userInfo = myAttentionAdapter.getItemByUserId(userDef);
                                if (userInfo != null) {
                                    userInfo.isFollowup = true;
                                }
                                myAttentionAdapter.notifyDataSetChanged();
                                // Passes the matching user object, which is null if the row is no
                                // longer in the adapter.
                                MyAttentionFragment.sendBroadcastAttention(mActivity,myAttentionAdapter.getItemByUserId(userDef));
                            }
                            // Drops cached list responses so the next load reflects the new follow
                            // state.
                            ExCacheLru.getInstance(mActivity).removeByGroupKey("be_attention_per");
                        }
                        break;
                    case WHAT_GET_CANCEL_ATTENTION:
                        if(mActivity != null){
                            SSToastUtil.getInstance().showGreenOnTop(mActivity, getString(R.string.person_attention_cancel_success));
                            if(myAttentionAdapter != null ){
                                NetUsers userInfo = myAttentionAdapter.getItemByUserId(userDef);
                                if (userInfo != null) {
                                    userInfo.isFollowup = false;
                                }
                                myAttentionAdapter.notifyDataSetChanged();
                            }

                            MyAttentionFragment.sendBroadcastCancelAttention(mActivity,userDef);

                            ExCacheLru.getInstance(mActivity).removeByGroupKey("be_attention_per");
                        }
                        break;
                }
            } else {
                // Any other status is a failure; the server message is shown when a response was
                // parsed.
                if (net == null)
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                else{
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
                revertFollowUp(what, userDef);
                setRefresh(false, true, false);
            }
        }
    }
    /**
     * Switches to the empty state only when nothing has been loaded into mAll.
     */
    private void showEmptyView() {
        if(isAdded() && (mAll == null || mAll.users==null || mAll.users.size() == 0))
            setRefresh(false, false, true);
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
        revertFollowUp(what, userDef);
        stopRefreshing();
        setRefresh(false, true, false);
    }

    // Restores the row's follow state that onClick changed before the request answered.
    private void revertFollowUp(int what, String userDef) {
        if ((what == WHAT_GET_ATTENTION || what == WHAT_GET_CANCEL_ATTENTION) && myAttentionAdapter != null) {
            NetUsers userInfo = myAttentionAdapter.getItemByUserId(userDef);
            if (userInfo != null) {
                // onClick already flipped the flag, so the pre-tap value is restored: a failed
                // unfollow sets true again, and a failed follow sets false again.
                userInfo.isFollowup = what == WHAT_GET_CANCEL_ATTENTION;
            }
            myAttentionAdapter.notifyDataSetChanged();
        }
    }



    private  void getFollowUp(String category,String objectId){
        // objectId is passed as userDef so onSuccess, onError and revertFollowUp can find the row.
        requestPostByBody(SSUserNet.getInstance().getFollowup("users/followup/<category>/<objectId>/<token>/",category,objectId,SSApplication.getInstance().getAdminUser().userInfo.token), SSGenerateNet.getInstance().getBody(), WHAT_GET_ATTENTION, true,objectId);

    }
    private void getCancelFollowUp(String category,String objectId){
        requestPutByBody(SSUserNet.getInstance().getCancelFollowup("users/cancelFollowup/<category>/<id>/<token>/",category,objectId,SSApplication.getInstance().getAdminUser().userInfo.token), SSGenerateNet.getInstance().getBody(),WHAT_GET_CANCEL_ATTENTION, true,objectId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_follow_up_btn:
                // Rapid repeated taps are dropped, so one tap sends only one request.
                if (!Utility.isFastClick()) {
                    /**当前用户是否关注此人 */
                    NetUsers users = (NetUsers) v.getTag();
                    // The request is chosen from the state before the tap: a followed user gets
                    // the unfollow PUT, anyone else gets the follow POST.
                    if (users.isFollowup) {
                        getCancelFollowUp("user", users.objId);
                    } else {
                        getFollowUp("user",users.objId);
                    }
                    //修改ui 为了方便返回修改
                    users.isFollowup = !users.isFollowup;
                    myAttentionAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }


    /* 刷新部分begin */

    private void startRefreshing(){
        if(isAdded()){
            // Scrolls to the top first, when rows exist, so the auto-refresh indicator is visible.
            if(mLvContent.getChildCount() > 0)
                mLvContent.getRefreshableView().setSelection(0);
            mLvContent.setAutoRefreshing();
        }
    }

    private void stopRefreshing(){
        if(isAdded()) {
            // Resetting the counter lets the next list response stop the spinner again.
            mLoadOverNum = 0;
            mLvContent.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads from the first page and counts as a full reload for the visibility
        // check.
        mTs = 0;
        mRefreshTime = System.currentTimeMillis();
        getMyBeFollowedUsers(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up uses the ts of the last page received as the cursor, and setTs then appends the
        // new rows.
        if(mTemp != null) {
            mTs = mTemp.ts;
            getMyBeFollowedUsers(true);
        }
    }


    private  void getMyBeFollowedUsers(boolean isRefresh){
        // The <ts> and <token> placeholders are filled from mTs and the admin user's token.
        requestGet(SSUserNet.getInstance().getMyBeFollowedUsers("users/getMyBeFollowedUsers/<ts>/<token>/", mTs, SSApplication.getInstance().getAdminUser().token), WHAT_GET_MY_BE_ATTENTION_LIST, isRefresh, false);
    }

    /**
     * Users of the most recent page, read by setTs.
     */
    private List<NetUsers> mTempList;
    void setTs(){
        if(isAdded()) {
            // First page: removes the no-more footer, restores both pull directions, rebuilds
            // mAll.users and creates a new adapter on it.
            if (mTs == 0) {
                removeNoMore(mLvContent.getRefreshableView());
                mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
                mAll.users = new ArrayList<>();
                mAll.users.clear();
                mAll.users.addAll(mTempList);
                myAttentionAdapter = new MyAttentionAdapter(getActivity(), false,this);
                myAttentionAdapter.setList(mAll.users);
                // An empty first page leaves only pull-down enabled and shows the empty adapter in
                // its empty state.
                if(mAll.users == null || mAll.users.size() == 0) {
                    setRefresh(false, false, true);
                    mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mLvContent.setAdapter(mEmptyAdapter);
                } else {
                    mLvContent.setAdapter(myAttentionAdapter);
                }
            } else {
                // Later pages are appended to the same list the adapter already holds.
                mAll.users.addAll(mTempList);
                myAttentionAdapter.notifyDataSetChanged();
            }
        }
    }
    /* 刷新部分end */

    /**
     * 状态栏
     */
    private void setRefresh(boolean isLoading,boolean isError,boolean isEmpty){
        // Acts only while the list has no rows, so a failed page load never hides rows already
        // shown.
        if(myAttentionAdapter ==null|| myAttentionAdapter.getCount() <=0) {

            // With no rows and an error, pulling is disabled; the empty view's click listener
            // retries through onPullDownToRefresh.
            if (isError) {
            /*改变模式为不可刷新*/
                mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        /*设置隐藏或者显示布局*/
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            // The empty adapter is created and attached once; later calls only update its loading,
            // error and empty flags.
            if (mEmptyAdapter == null) {
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.changeEmptyType(2);
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPullDownToRefresh(mLvContent);
                    }
                });
                mLvContent.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(empty);// 设置加载、异常、空的状态
                mEmptyAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setNoMore(ListView listView){
        // Removing before adding keeps the footer from being attached twice when this runs
        // repeatedly.
        if(mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView){
        if(mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            // Clearing the field makes the next setNoMore create a new footer view.
            mVNoMore = null;
        }
    }
}

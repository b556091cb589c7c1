/*
 * Shows the signed-in user's neighborhood activities in a pull-to-refresh list: the involved list
 * when the EXTRA_INDEX argument is 0, the released list when it is 1. getData and the pull
 * gestures set the paging cursor mTs and call init, which sends a GET tagged with a request code.
 * onInitNet supplies the parameters for that code, and the response comes back to onSuccess or
 * onError under the same code. setTs then merges each page into mAll, whose list backs
 * MyActivityAdapter. The static send methods post local broadcasts that onReceive handles, once
 * they are listed in onInitReceive; some start further requests and some reach exMessage through
 * mHandler.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.google.gson.reflect.TypeToken;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.MyActivityAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSActivityNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetGroupMessageResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPriaseResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestionListOld;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.FragmentHomeMain;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionSub;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.TagListQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSSendShareDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带刷新的活动Fragment
 *
 */
public class ActivityItemFragment extends SSBaseFragment implements ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener  {
    private final static String TAG = ActivityItemFragment.class.getSimpleName();
    /**
     * Values of mIndex read from the EXTRA_INDEX argument: 0 selects the involved list and 1 the
     * released list.
     */
    private static final int CATEGORY_GET_MY_INVOLVED_ACTIVITY = 0;
    private static final int CATEGORY_GET_MY_RELEASED_ACTIVITY = 1;
    /**
     * Request codes given to requestGet and requestPostByBody and matched again in onInitNet and
     * onSuccess, so each must stay distinct from the others.
     */
    private static final int WHAT_GET_MY_RELEASED_ACTIVITY = 1;
    private static final int WHAT_GET_MY_INVOLVED_ACTIVITY = 2;
    private static final int WHAT_QUESTION_DO_PRAISE = 3;
    private static final int WHAT_GROUP_MSG = 4;
    private static final int WHAT_EXIT_ACTIVITY = 5;
    private static final int WHAT_CLOSE_ACTIVITY = 6;
    private static final int WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE = 7;
    /**
     * Used only as Handler message codes in exMessage, not as request codes.
     */
    private static final int WHAT_RESTART_ACTIVITY = 10001;
    private static final int WHAT_SHARE_DATA = 10002;
    /**
     * Every action and extra key is prefixed with the simple class name, so ACTION_EXIT_ACTIVITY
     * is "ActivityItemFragment_action.exit.activity"; EXTRA_INDEX has no separator and becomes
     * "ActivityItemFragmentindex".
     */
    public static final String EXTRA_INDEX = TAG + "index";
    private static final String EXTRA_GROUP_MSG = TAG + "_extra.msg.group";
    private static final String ACTION_EXIT_ACTIVITY = TAG + "_action.exit.activity";
    private static final String ACTION_CLOSE_ACTIVITY = TAG + "_action.close.activity";
    private static final String ACTION_GROUP_MSG_ACTIVITY = TAG + "_action.group_msg.activity";
    private static final String ACTION_EDIT_ACTIVITY = TAG + "_action.edit.activity";
    private static final String ACTION_RESTART_ACTIVITY = TAG + "_action.restart.activity";
    private static final String ACTION_DELETE_ACTIVITY = TAG + "_action.delete.activity";
    private static final String ACTION_PART_ACTIVITY = TAG + "_action.part.activity";
    private static final String ACTION_RECEIVE_SHARE_DATA = TAG + "_action.share.data";
    private static final String ACTION_PRAISE_ACTIVITY = TAG + "_action.praise.activity";
    private static final String ACTION_COMMENT_ACTIVIT = TAG + "_action.comment.activity";
    public static final String EXTRA_DATA_EDIT_ACTIVITY = TAG + "_extra.edit.activity.data";
    private static final String EXTRA_COMMENT_COUNT = TAG+"_extra.activity.comment_count";
    private static final String EXTRA_PRAISE_COUNT = TAG+"_extra.activity.praise_count";
    private static final String EXTRA_ACTIVITY_ID = TAG+"_extra.activity.id";
    private static final String EXTRA_BUNDLE_SHARE_DATA = TAG+"_extra.share.data";
    private static final String EXTRA_IS_PRAISE = TAG+"_extra.is.praise";
    /**
     * Number of list responses onSuccess counts in mLoadOverNum before it calls stopRefreshing;
     * stopRefreshing sets the counter back to 0.
     */
    private static final int CONSTANT_REQUEST_NUM = 1;

    /*当前活动index*/
    private int mIndex;
    @ViewInject(R.id.question_list) private PullToRefreshListView mLvContent;
    /**
     * Paging cursor put into the list URL. 0 asks for the first page and makes setTs replace the
     * list; a pull-up copies mTemp.ts into it so setTs appends instead.
     */
    private long mTs;
    private int mLoadOverNum;
    private EmptyAdapter mEmptyAdapter;
    /**
     * mTemp holds the last parsed list response. mAll holds the accumulated rows, and its
     * activityList is the list handed to the adapter, so rows appended to it appear after
     * notifyDataSetChanged.
     */
    private NetQuestionListOld mTemp = new NetQuestionListOld();
    private NetQuestionListOld mAll = new NetQuestionListOld();
    private MyActivityAdapter mAdapter;
    /**
     * Rows of the most recent page, consumed by setTs.
     */
    private List<NetQuestion> mTempList;
    /**
     * "No more" footer, created on demand by setNoMore and dropped by removeNoMore.
     */
    private SSNoMoreLayout mVNoMore;
    @ViewInject(R.id.iv_gototop) private ImageView mIvTop;
    /**
     * Start time of the last full reload, compared against the configured interval in
     * setUserVisibleHint.
     */
    private long mRefreshTime;

    @Override
    public void onResume() {
        super.onResume();
        if(mIndex == 0 && (null==mAll.activityList || mAll.activityList.size() == 0)) {
            getData();
        }
    }

    /**
     * Defaults to a load that may use cached responses.
     */
    private void getData() {
        getData(true);
    }

    /**
     * Resets to the first page and stamps the reload time, then shows the refresh header and the
     * loading placeholder before sending the request, so the placeholder is visible while the
     * request runs.
     */
    private void getData(boolean cache) {
        mTs = 0;
        mRefreshTime = System.currentTimeMillis();
        startRefreshing();
        setRefresh(true,false,false);
        init(cache);
    }

    /**
     * Jumps to the first row and hides the button. mTs is left as is, and the next pull-up sets it
     * again from mTemp.
     */
    private void goToTop() {
        mLvContent.getRefreshableView().setSelection(0);
        mIvTop.setVisibility(View.GONE);
    }

    /**
     * Needs the fragment to be added because getData touches views. mRefreshTime starts at 0, so
     * the first visible call normally reloads. Example: with refreshInterval 5, a reload happens
     * only when more than 300000 ms have passed since the last full load or pull-down.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && this.isAdded()) {
            final long nowTime = System.currentTimeMillis();
            //距上次刷新超过配置的间隔（分钟），需要重新刷新数据
            if(nowTime-mRefreshTime>SSApplication.getInstance().getAppConfig().refreshInterval*60*1000) {
                getData();
            }
        }
    }

    /**
     * Acts only while the real adapter has no rows, so a placeholder never replaces loaded data.
     * On error, pulling is turned off and the placeholder's click listener calls getData to retry.
     * One EmptyAdapter is reused and set on the list again with the new state.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        if(mAdapter==null || mAdapter.getCount() <= 0) {
            if(isError) {
                mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            if(null == mEmptyAdapter) {
                mEmptyAdapter = new EmptyAdapter(mActivity,empty,EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                });
                mLvContent.setAdapter(mEmptyAdapter);
            } else  {
                mEmptyAdapter.setEmpty(empty);
                mLvContent.setAdapter(mEmptyAdapter);
            }
        }
    }

    /**
     * Fills the ts and token into the URL and tags the GET with the code for the current tab. Both
     * ternaries evaluate to !cache: getData() passes false, a pull-down passes true and a pull-up
     * passes false.
     */
    private void init(boolean cache) {
        ExLog.getInstance().e("mIndex:" + mIndex+" init");
        if(mIndex == CATEGORY_GET_MY_RELEASED_ACTIVITY) {
            requestGet(SSActivityNet.getInstance().replaceTsToken("activity/getMyReleasedActivity/<ts>/<token>/",mTs,SSApplication.getInstance().getAdminUser().token),WHAT_GET_MY_RELEASED_ACTIVITY,!cache?true:false);
        } else if(mIndex == CATEGORY_GET_MY_INVOLVED_ACTIVITY) {
            requestGet(SSActivityNet.getInstance().replaceTsToken("activity/getMyInvolvedActivity/<ts>/<token>/",mTs,SSApplication.getInstance().getAdminUser().token),WHAT_GET_MY_INVOLVED_ACTIVITY,cache?false:true);
        }
    }

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_activity_item;
    }

    @Override
    protected void exInitBundle() {
        // Registers this fragment as both the network callback and the broadcast receiver, so
        // onInitNet, onSuccess, onError, onInitReceive and onReceive are called on it.
        initIble(ActivityItemFragment.this,ActivityItemFragment.this,null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() must carry EXTRA_INDEX; when the key is missing, getInt returns 0 and the
        // fragment shows the involved list.
        mIndex = getArguments().getInt(EXTRA_INDEX);
    }

    /**
     * True on the released tab. This decides the adapter mode and which broadcasts onReceive acts
     * on.
     */
    private boolean isParti(){
        return mIndex == CATEGORY_GET_MY_RELEASED_ACTIVITY;
    }

    @Override
    protected void exInitView(View view) {
        // Builds the adapter and its praise-button listener, sets the pull modes, scroll and item
        // listeners, then shows the loading placeholder until the first response arrives.
        mAdapter = new MyActivityAdapter(getActivity());
        mAdapter.setIsParticipated(isParti());
        mAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag carries its NetQuestion, and the row's current isPraise
                // decides between the cancel-praise and praise request. Both results are handled
                // by the same onSuccess branch. Without the permission, the verification screen is
                // opened instead.
                if(SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authQADetailPraise")) {
                    NetQuestion question = (NetQuestion)v.getTag();
                    if(question!=null){
                        if(question.isPraise){
                            requestGet(SSQuestionNet.getInstance().getActionQuestionActivityDoUnPraise("activity/cancelPraiseActivity/<activityId>/<token>/",question.objId,SSApplication.getInstance().getAdminUser().token),WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE,true);
                        }else{
                            requestGet(SSQuestionNet.getInstance().getActionQuestionActivityDoPraise("activity/praiseActivity/<activityId>/<token>/",question.objId,SSApplication.getInstance().getAdminUser().token),WHAT_QUESTION_DO_PRAISE,true);
                        }

                    }
                } else {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                }
            }
        });
        // BOTH lets a pull-down reload the first page and a pull-up fetch the next one.
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvContent.setOnRefreshListener(this);
        mIvTop.setOnClickListener(this);
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The go-to-top button appears once the first visible index reaches 18. That index
                // includes the list's header row.
                if(firstVisibleItem >= 18) {
                    mIvTop.setVisibility(View.VISIBLE);
                } else {
                    mIvTop.setVisibility(View.GONE);
                }
            }
        });
        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mAll.activityList!=null && mAll.activityList.size()!=0 && position-1 < mAll.activityList.size()) {
                    // Position counts the refresh list's leading header row, so the data index is
                    // position - 1. The guard also skips rows past the end of the list, such as
                    // the footer.
                    NetQuestion question = mAll.activityList.get(position-1);
                    DetailActivityQuestionActivity.start(mActivity, "neighbourActivity", question.objId, "604");
                }
            }
        });
        setRefresh(true,false,false);
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }

    @Override
    protected void exMessage(int what, Message msg) {
        super.exMessage(what,msg);
        switch (msg.what){
            case WHAT_RESTART_ACTIVITY:
                mAdapter.addActivity((NetQuestion) msg.obj);
                goToTop();
                break;
            case WHAT_SHARE_DATA:
                SSSendShareDialog.getInstance().show(getActivity(), (NetShareDataBean) msg.obj);
                break;
        }
    }

    private void startRefreshing(){
        // Scrolls to the top only when the list has children, then shows the refresh header as if
        // the user had pulled.
        if(isAdded()) {
            if(mLvContent.getChildCount()>0) {
                mLvContent.getRefreshableView().setSelection(0);
            }
            mLvContent.setAutoRefreshing();
        }
    }
    private void stopRefreshing() {
        // Resets the response counter so the next request batch counts from 0 again.
        if(isAdded()) {
            mLoadOverNum = 0;
            mLvContent.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the first page with cache disabled (init(false)) and restamps the reload time.
        // The pull mode is restored to BOTH later, by setTs, when mTs is 0.
        mTs=0;
        mRefreshTime = System.currentTimeMillis();
        init(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The cursor for the next page comes from the ts field of the last list response.
        if(null!=mTemp) {
            mTs =mTemp.ts;
            init(true);
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String,String> params = null;
        switch (what) {
            case WHAT_GET_MY_RELEASED_ACTIVITY :
            case WHAT_GET_MY_INVOLVED_ACTIVITY :
                if (what == WHAT_GET_MY_RELEASED_ACTIVITY) {
                    params = SSGenerateNet.getInstance().generateParamExtCache(null, "my_released_activity");
                } else if (what == WHAT_GET_MY_INVOLVED_ACTIVITY) {
                    params = SSGenerateNet.getInstance().generateParamExtCache(null, "my_involved_activity");
                }
                break;
            case WHAT_QUESTION_DO_PRAISE :
            case WHAT_GROUP_MSG :
            case WHAT_EXIT_ACTIVITY :
            case WHAT_CLOSE_ACTIVITY :
            case WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE:
                params = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        switch (what) {
            case WHAT_GET_MY_RELEASED_ACTIVITY:
            case WHAT_GET_MY_INVOLVED_ACTIVITY:
                // With CONSTANT_REQUEST_NUM at 1, the first list response stops the refresh
                // header, and stopRefreshing sets the counter back to 0.
                mLoadOverNum++;
                if(mLoadOverNum==CONSTANT_REQUEST_NUM) {
                    stopRefreshing();
                }
                break;
        }
        // An empty body is treated like a failure and shows the error placeholder, which has an
        // effect only while no rows are shown.
        if (ExIs.getInstance().isEmpty(result)) {
            setRefresh(false,true,false);
        } else {
            // The envelope is parsed without a type for data first, only to read status; each
            // branch then parses data again into its own type.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (null != net && net.result.status == 1) {
                stopRefreshing();
                switch (what) {
                    case WHAT_GET_MY_RELEASED_ACTIVITY:
                    case WHAT_GET_MY_INVOLVED_ACTIVITY:
                        // net.data is serialized back to JSON with Gson and parsed again as
                        // NetQuestionListOld, because the generic parse leaves data untyped.
                        NetQuestionListOld questionList = ExConvert.getInstance()
                                .getString2Cls(new Gson().toJson(net.data), NetQuestionListOld.class);
                        if (null != questionList) {
                            mTemp = questionList;
                            mTempList = questionList.activityList;
                            setTs();
                            stopRefreshing();
                        }
                        break;
                    case WHAT_QUESTION_ACTIVITY_DO_UN_PRAISE:
                    case WHAT_QUESTION_DO_PRAISE:
                        // The whole body is parsed again with a TypeToken so that data is typed.
                        // The row is found by the returned activityId: its isPraise is flipped
                        // locally, its count is taken from the server, and four other screens are
                        // told through praise or unpraise broadcasts. If no row matches, nothing
                        // changes.
                        Type priasetype = new TypeToken<RequestResult<NetPriaseResult>>(){}.getType();
                        Gson gson = new Gson();
                        RequestResult<NetPriaseResult> data = gson.fromJson(result, priasetype);
                        if(data.data!=null) {
                            NetQuestion question=mAdapter.getQuestionById(data.data.activityId);
                            if(question!=null){
                                if(!question.isPraise) {
                                    question.isPraise=true;
                                }else{
                                    question.isPraise=false;
                                }
                                question.praiseCount = data.data.praiseCount;
                                mAdapter.notifyDataSetChanged();
                                if (question.isPraise) {
                                    FragmentHomeMain.sendBroadcastOfPraise(mContext, data.data.activityId, question.praiseCount);
                                    FragmentQuestionSub.sendBroadcastOfPraise(mContext, data.data.activityId, question.praiseCount);
                                    TagListQuestionActivity.sendBroadcastOfPraise(mContext, data.data.activityId, question.praiseCount);
                                    OtherActivityFragment.sendBroadcastOfPraise(mContext, data.data.activityId, question.praiseCount);
                                } else {
                                    FragmentHomeMain.sendBroadcastOfUnPraise(mContext, data.data.activityId, question.praiseCount);
                                    FragmentQuestionSub.sendBroadcastOfUnPraise(mContext, data.data.activityId, question.praiseCount);
                                    TagListQuestionActivity.sendBroadcastOfUnPraise(mContext, data.data.activityId, question.praiseCount);
                                    OtherActivityFragment.sendBroadcastOfUnPraise(mContext, data.data.activityId, question.praiseCount);
                                }
                            }
                        }
                        break;
                    case WHAT_GROUP_MSG:
                        // Updates the adapter with the push counts the server returns after a
                        // group message.
                        if(mAdapter!=null) {
                            final Type  gpResult = new TypeToken<RequestResult<NetGroupMessageResult>>(){}.getType();
                            final RequestResult<NetGroupMessageResult> groupMsg = new Gson().fromJson(result,gpResult);
                            if(groupMsg.data!=null) {
                               mAdapter.updatePosition(groupMsg.data.pushCount,groupMsg.data.totalPushCount);
                            }
                        }
                        break;
                    case WHAT_EXIT_ACTIVITY:
                        // After leaving an activity, updatePosition(0, 0) runs, and the empty
                        // placeholder is shown if the adapter has no rows left.
                        if(mAdapter!=null) {
                            if(mAdapter!=null) {
                                mAdapter.updatePosition(0, 0);
                            }
                            if(mAdapter.getCount() == 0) {
                                setRefresh(false,false,true);
                            }
                        }
                        break;
                    case WHAT_CLOSE_ACTIVITY:
                        if(mAdapter!=null) {
                            mAdapter.updatePosition(0, 0);
                        }
                        break;
                }
            } else {
                if (null == net) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity,net.result.message);
                }
                setRefresh(false,true,false);
            }
        }
    }
    /*将本次加载的数据放入列表，ts为0时替换，否则追加*/
    void setTs(){
        if(isAdded()) {
            if(null!=mTempList) {
                if (mTs == 0) {
                    removeNoMore(mLvContent.getRefreshableView());
                    mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
                    mAll.activityList = new ArrayList<>();
                    mAll.activityList.clear();
                    mAll.activityList.addAll(mTempList);
                    mAdapter.setList(mAll.activityList);
                    mLvContent.setAdapter(mAdapter);
                } else {
                    mAll.activityList.addAll(mTempList);
                    if (null != mTempList && mTempList.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        setNoMore(mLvContent.getRefreshableView());
                        mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
            showEmptyView();
        }
    }

    private void showEmptyView() {
        // Shows the empty placeholder and leaves only pull-down enabled when no rows have
        // accumulated; setRefresh itself does nothing if the adapter still has rows.
        if(isAdded() && (null==mAll ||null == mAll.activityList || mAll.activityList.size() == 0)) {
            setRefresh(false,false,true);
            mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onError(int what, int statusCode, String message,String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity,R.string.tip_net_error);
        setRefresh(false,true,false);
        stopRefreshing();
    }

    @Override
    public void onClick(View v) {
        // Only the go-to-top button is registered to this listener.
        switch (v.getId()) {
            case R.id.iv_gototop:
                goToTop();
                break;
        }
    }

    /**
     * Each sender puts its values under the prefixed extra keys and broadcasts through ExAndroid.
     * Every registered instance of this fragment receives it, including both tabs, and onReceive
     * decides which tab acts on it.
     */
    public static void sendBroadcastOfComment(final Context context, final String activityId, String commentCount) {
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, activityId);
        bundle.putString(EXTRA_COMMENT_COUNT, commentCount);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_COMMENT_ACTIVIT, bundle);
    }

    /**
     * Praise and unpraise share one action and differ only in EXTRA_IS_PRAISE, which the receiver
     * reads with a default of false.
     */
    public static void sendBroadcastOfPraise(final Context context, final String activityId, String praiseCount) {
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, activityId);
        bundle.putString(EXTRA_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_IS_PRAISE, true);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_PRAISE_ACTIVITY, bundle);
    }

    public static void sendBroadcastOfUnPraise(final Context context, final String activityId, String praiseCount) {
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, activityId);
        bundle.putString(EXTRA_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_IS_PRAISE, false);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_PRAISE_ACTIVITY, bundle);
    }

    /**
     * Only the involved tab acts on this; it asks the server to leave the activity.
     */
    public static void sendExitBroadCast(Context context, String activityID) {
        ExLog.getInstance().e("sendExitBroadCast:" + activityID);
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID,activityID);
        ExAndroid.getInstance(context)
                 .sendBroadcast(ACTION_EXIT_ACTIVITY,bundle);
    }

    /**
     * Only the released tab acts on this; it asks the server to close the activity.
     */
    public static void sendCloseBroadCast(Context context, String activityID) {
        ExLog.getInstance().e("sendCloseBroadCast:" + activityID);
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID,activityID);
        ExAndroid.getInstance(context)
                .sendBroadcast(ACTION_CLOSE_ACTIVITY,bundle);
    }

    /**
     * Both tabs remove the row with this id from their adapters.
     */
    public static void sendDeleteActivityBroadCast(Context context, String activityID) {
        ExLog.getInstance().e("sendDeleteActivityBroadCast:" + activityID);
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID,activityID);
        ExAndroid.getInstance(context)
                .sendBroadcast(ACTION_DELETE_ACTIVITY,bundle);
    }

    /**
     * Uses the same parcelable key as the edit broadcast but a different action; only the involved
     * tab acts on it.
     */
    public static void sendPartiActivityBroadCast(Context context, String activityID, NetQuestion question) {
        ExLog.getInstance().e("sendPartiActivityBroadCast:" + activityID);
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID,activityID);
        bundle.putParcelable(EXTRA_DATA_EDIT_ACTIVITY, question);
        ExAndroid.getInstance(context)
                .sendBroadcast(ACTION_PART_ACTIVITY,bundle);
    }

    public static void sendEditBroadCast(Context context, String activityID, NetQuestion question) {
        ExLog.getInstance().e("sendEditBroadCast:" + activityID);
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID,activityID);
        bundle.putParcelable(EXTRA_DATA_EDIT_ACTIVITY, question);
        ExAndroid.getInstance(context)
                 .sendBroadcast(ACTION_EDIT_ACTIVITY,bundle);
    }

    /**
     * Carries no id, only the activity itself; the released tab inserts it through exMessage.
     */
    public static void sendRestartBroadCast(Context context, NetQuestion question) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_DATA_EDIT_ACTIVITY, question);
        ExAndroid.getInstance(context)
                 .sendBroadcast(ACTION_RESTART_ACTIVITY,bundle);
    }

    public static void sendBroadcastShareData(final Context context, final NetShareDataBean shareData) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_BUNDLE_SHARE_DATA,shareData);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_RECEIVE_SHARE_DATA,bundle);
    }

    /**
     * Only the released tab acts on this; it posts the message as a JSON body.
     */
    public static void sendGroupMsgBroadCast(Context context, String activityID, String msg) {
        ExLog.getInstance().e("sendGroupMsgBroadCast:" + activityID);
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID,activityID);
        bundle.putString(EXTRA_GROUP_MSG,msg);

        ExAndroid.getInstance(context)
                .sendBroadcast(ACTION_GROUP_MSG_ACTIVITY,bundle);
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_CLOSE_ACTIVITY, ACTION_EXIT_ACTIVITY, ACTION_GROUP_MSG_ACTIVITY,
                ACTION_EDIT_ACTIVITY, ACTION_RESTART_ACTIVITY, ACTION_DELETE_ACTIVITY, ACTION_PART_ACTIVITY,
                ACTION_RECEIVE_SHARE_DATA,ACTION_COMMENT_ACTIVIT,ACTION_PRAISE_ACTIVITY};
    }

    @Override
    public void onReceive(Intent intent) {
        // Actions are matched in order, and most are limited to one tab by isParti: group message,
        // close, edit and restart go to the released tab; exit and part go to the involved tab;
        // delete, comment, praise and share go to both.
        final String action = intent.getAction();
        ExLog.getInstance().e("onReceive:"+action);
        if(ACTION_GROUP_MSG_ACTIVITY.equals(action) && isParti()) {
            final String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            final String msg = intent.getStringExtra(EXTRA_GROUP_MSG);
            final String url = (SSActivityNet.getInstance().replaceToken("activity/pushActivityMessage/<token>/",SSApplication.getInstance().getAdminUser().token));
            // The body carries activityId and message. If building the JSON fails, the stack trace
            // is printed and no request is sent.
            final JSONObject body = new JSONObject();
            try {
                body.put("activityId",activityID);
                body.put("message",msg);
                requestPostByBody(url,body.toString(),WHAT_GROUP_MSG,true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (ACTION_EXIT_ACTIVITY.equals(action) && !isParti()) {
            final String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            final String url = SSActivityNet.getInstance()
                    .replaceActivityIdAndToken("activity/exitNeighbourActivity/<activityId>/<token>/", activityID, SSApplication.getInstance().getAdminUser().token);
            requestGet(url,WHAT_EXIT_ACTIVITY,false);
        } else if(ACTION_CLOSE_ACTIVITY.equals(action) && isParti()) {
            final String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            final String url = SSActivityNet.getInstance()
                    .replaceActivityIdAndToken("activity/closeActivity/<activityId>/<token>/", activityID, SSApplication.getInstance().getAdminUser().token);
            requestGet(url,WHAT_CLOSE_ACTIVITY,false);
        } else if(ACTION_EDIT_ACTIVITY.equals(action) && isParti()) {
            SSToastUtil.getInstance().showGreenOnTop(mActivity,R.string.update_activity_success);
            // Removes cached responses under the released list's cacheGroupKey, the key onInitNet
            // attaches to its list requests, so a later cache-allowing load cannot return the list
            // from before the edit.
            ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_GET_MY_RELEASED_ACTIVITY).get("cacheGroupKey"));
            final String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            final NetQuestion question = intent.getParcelableExtra(EXTRA_DATA_EDIT_ACTIVITY);
            mAdapter.updateActivity(activityID, question);
        } else if (ACTION_RESTART_ACTIVITY.equals(action) && isParti()) {
            final NetQuestion question = intent.getParcelableExtra(EXTRA_DATA_EDIT_ACTIVITY);
            // Restart and share are not applied here; they take effect when exMessage handles the
            // posted message.
            mHandler.obtainMessage(WHAT_RESTART_ACTIVITY,question).sendToTarget();
        } else if(ACTION_DELETE_ACTIVITY.equals(action)) {
            final String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            mAdapter.deleteActivity(activityID);
        } else if(ACTION_PART_ACTIVITY.equals(action) && !isParti()) {
            final String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            final NetQuestion question = intent.getParcelableExtra(EXTRA_DATA_EDIT_ACTIVITY);
            mAdapter.updateActivityPartiStatus(activityID, question);
        } else if(ACTION_COMMENT_ACTIVIT.equals(action)){
            final String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            final String commentCount = intent.getStringExtra(EXTRA_COMMENT_COUNT);
            mAdapter.updateCommentCount(activityID, commentCount);
        } else if(ACTION_PRAISE_ACTIVITY.equals(action)){
            final String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            final String commentCount = intent.getStringExtra(EXTRA_PRAISE_COUNT);
            // The praise flag defaults to false when the extra is missing, which the adapter
            // treats as an unpraise.
            final boolean isPraise =intent.getBooleanExtra(EXTRA_IS_PRAISE, false);
            mAdapter.updatePraiseCount(activityID, commentCount,isPraise);
        } else if(ACTION_RECEIVE_SHARE_DATA .equals(action)) {
            final NetShareDataBean bean = intent.getParcelableExtra(EXTRA_BUNDLE_SHARE_DATA);
            mHandler.obtainMessage(WHAT_SHARE_DATA, bean).sendToTarget();
        }
    }

    private void setNoMore(ListView listView) {
        // Removes the footer before adding it, so repeated empty pages still leave exactly one
        // footer.
        if(null==mVNoMore) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        // Clears the reference as well, so the next setNoMore builds a new footer view.
        if(null!=mVNoMore) {
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }
}

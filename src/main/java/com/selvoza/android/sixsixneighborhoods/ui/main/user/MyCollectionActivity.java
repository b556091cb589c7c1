/*
 * Shows the signed-in user's followed questions in a pull-to-refresh list that pages by a server
 * timestamp cursor. Each request goes out through requestGet or requestPutByBody with a request
 * code, and onSuccess or onError dispatches on that code. List pages flow into
 * loadMyCollectionList, which builds or updates MyCollectionAdapter, while setRefresh puts the
 * EmptyAdapter placeholder in the list whenever no rows are loaded. Praise, comment and delete
 * broadcasts from other screens reach onReceive, are re-posted to the handler, and are applied in
 * exMessage to the row with the matching id. The fields mTs, mIsRefresh, mIsPage, mCachePageNum
 * and mCachePageMap carry the paging state that ties a request to its response.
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
import com.torsano.lib.core.utils.ExActivity;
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
import com.selvoza.android.sixsixneighborhoods.adapter.MyCollectionAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPriaseResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetReleaseList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.FragmentHomeMain;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionSub;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏列表界面
 */
public class MyCollectionActivity extends SSBaseActivity implements View.OnClickListener,
        ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Prefixes every action and extra key below, so the broadcast names and bundle keys are
     * specific to this class.
     */
    public static final String TAG = MyCollectionActivity.class.getSimpleName();

    /**
     * 广播Action:当在其它地方点赞后更新点赞数量
     */
    public static final String ACTION_MY_COLLECTION_UPDATE_PRAISE = TAG + "my_collection_update_praise";

    /**
     * 广播Action:当在其它地方评论后更新评论数量
     */
    public static final String ACTION_MY_COLLECTION_UPDATE_COMMENT_NUM = TAG + "my_collection_update_comment_num";

    /**
     * 广播Action:当在其它地方删除后从列表移除
     */
    public static final String ACTION_MY_COLLECTION_DELETE = TAG + "my_collection_delete";

    /**
     * The bundle keys that the static sendBroadcastOf helpers write and exMessage reads back. Both
     * counts travel as strings, not numbers.
     */
    public static final String EXTRA_MY_COLLECTION_ID = TAG + "my_collection_id";

    public static final String EXTRA_MY_COLLECTION_PRAISE_COUNT = TAG + "my_collection_praise_count";

    public static final String EXTRA_MY_COLLECTION_IS_PRAISE = TAG + "my_collection_is_praise";

    public static final String EXTRA_MY_COLLECTION_COMMENT_COUNT = TAG + "my_collection_comment_count";

    /**
     * 网络请求：获取我的收藏列表
     */
    private static final int WHAT_GET_MY_COLLECTION_LIST = 1;

    /**
     * 网络请求：删除我的收藏（取消追踪）
     */
    private static final int WHAT_GET_MY_COLLECTION_CANCEL = 2;

    /**
     * 网络请求：点赞
     */
    private static final int WHAT_GET_My_COLLECTION_DO_PRAISE = 3;

    /**
     * Request code for cancelling a praise. onSuccess handles it in the same branch as code 3, so
     * the response body decides the final praise state.
     */
    private static final int WHAT_GET_MY_COLLECTION_CANCEL_PRAISE = 4;


    /**
     * 消息标识号，用于更新详情点赞数
     */
    private static final int WHAT_MESSAGE_MY_COLLECTION_UPDATE_PRAISE = 1000;

    /**
     * Handler code for a comment-count update. The three handler codes are only used between
     * onReceive and exMessage, never as request codes.
     */
    private static final int WHAT_MESSAGE_MY_COLLECTION_UPDATE_COMMENT = 1001;

    private static final int WHAT_MESSAGE_MY_COLLECTION_DELETE = 1002;


    /**
     * Injected by the ViewInject annotation. It is used in exInitView and later, so it must be
     * bound before then.
     */
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvMyCollectionContent;

    @ViewInject(R.id.fmu_my_collection_title)
    private SSTittleBar mMyCollectionTitle;

    /**
     * Stays null until the first non-empty page arrives. exMessage and setRefresh check for null,
     * so broadcasts that arrive before any data loads are dropped.
     */
    private MyCollectionAdapter myCollectionAdapter;

    /**
     * When true, the next accepted list page copies its ts into mTs and then clears this flag.
     * Only the first accepted response after a request moves the cursor, so a cached page followed
     * by its network copy advances mTs once.
     */
    private boolean mIsPage;

    /**
     * When true, the next accepted page gets a new adapter instead of merging into the existing
     * one. It is set on first load and on pull-down, and cleared once the new adapter is
     * installed.
     */
    private boolean mIsRefresh;

    /**
     * Timestamp cursor placed in the list URL. A value of 0 asks for the first page, and later
     * values come from the ts of loaded responses.
     */
    private long mTs = 0;

    private EmptyAdapter mEmptyAdapter;

    /**
     * The most recently parsed list response, reassigned on every successful list request.
     */
    private NetReleaseList myCollectionList;

    /**
     * Id of the row whose follow is being cancelled. It is set in onClick and read in onSuccess to
     * remove that row, so only the latest pending cancel is remembered.
     */
    private String objId;

    /**
     * Lazily created "no more" footer. removeNoMore sets it back to null.
     */
    private SSNoMoreLayout mVNoMore;

    /**
     * Page tag sent with each list request and compared against the pageNum of each response.
     * Pull-down resets it to 0.
     */
    private int mCachePageNum = 0;

    /**
     * Maps a page tag to the list that came from cache. The entry is kept until the network copy
     * of the same page arrives, is handed to setData together with it, and is then removed.
     */
    private Map<String, List> mCachePageMap = new HashMap<String, List>();

    /**
     * 跳转到我的收藏页面
     *
     * @param activity
     */
    public static void start(Activity activity) {
        // Starts this activity through the ExActivity helper and passes no extras.
        ExActivity.getInstance(activity).start(MyCollectionActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected void exInitBundle() {
        // Hands this activity, which implements ExNetIble and ExReceiveIble, to initIble.
        initIble(this, this, null);
    }

    /**
     * 发送消息点赞数量
     *
     * @param context
     * @param activityId
     * @param praiseNum
     */
    public static void sendBroadcastOfPraise(Context context, String activityId,
                                             String praiseNum) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MY_COLLECTION_ID, activityId);
        bundle.putString(EXTRA_MY_COLLECTION_PRAISE_COUNT, praiseNum);
        // The un-praise variant below differs only by writing false here. exMessage copies this
        // flag and the count onto the matching row.
        bundle.putBoolean(EXTRA_MY_COLLECTION_IS_PRAISE, true);
        ExAndroid.getInstance(context)
                .sendBroadcast(ACTION_MY_COLLECTION_UPDATE_PRAISE, bundle);
    }

    /**
     * 发送消息取消点赞数量
     *
     * @param context
     * @param activityId
     * @param praiseNum
     */
    public static void sendBroadcastOfUnPraise(Context context, String activityId,
                                               String praiseNum) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MY_COLLECTION_ID, activityId);
        bundle.putString(EXTRA_MY_COLLECTION_PRAISE_COUNT, praiseNum);
        bundle.putBoolean(EXTRA_MY_COLLECTION_IS_PRAISE, false);
        ExAndroid.getInstance(context)
                .sendBroadcast(ACTION_MY_COLLECTION_UPDATE_PRAISE, bundle);
    }

    /**
     * 发送消息评论/回复数量
     *
     * @param context
     * @param activityId
     * @param commentNum
     */
    public static void sendBroadcastOfComment(Context context, String activityId,
                                              String commentNum) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MY_COLLECTION_ID, activityId);
        // Carries only the id and the comment count, with no praise flag. The receiver writes the
        // count into replyCountStr.
        bundle.putString(EXTRA_MY_COLLECTION_COMMENT_COUNT, commentNum);
        ExAndroid.getInstance(context)
                .sendBroadcast(ACTION_MY_COLLECTION_UPDATE_COMMENT_NUM, bundle);
    }

    /**
     * 发送消息删除收藏
     *
     * @param context
     * @param activityId
     */
    public static void sendBroadcastOfDelete(Context context, String activityId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MY_COLLECTION_ID, activityId);
        // Carries only the id. The receiver removes that row and evicts the cached list.
        ExAndroid.getInstance(context)
                .sendBroadcast(ACTION_MY_COLLECTION_DELETE, bundle);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        // Runs on the activity handler after onReceive forwards a broadcast. Each case finds its
        // row with getQuestionById, and ids that are not in the loaded list are ignored.
        switch (what) {
            case WHAT_MESSAGE_MY_COLLECTION_UPDATE_PRAISE: {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null && myCollectionAdapter != null) {
                    // 更新某一条数据的点赞数量我的收藏
                    String activityId = bundle.getString(EXTRA_MY_COLLECTION_ID);
                    String praiseCount = bundle.getString(EXTRA_MY_COLLECTION_PRAISE_COUNT);
                    // getBoolean falls back to false when the key is absent, which a comment-style
                    // bundle would trigger.
                    boolean isPraise = bundle.getBoolean(EXTRA_MY_COLLECTION_IS_PRAISE);
                    NetQuestion activity = myCollectionAdapter.getQuestionById(activityId);
                    if (activity != null) {
                        activity.isPraise = isPraise;
                        activity.praiseCount = praiseCount;
                        myCollectionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case WHAT_MESSAGE_MY_COLLECTION_UPDATE_COMMENT: {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null && myCollectionAdapter != null) {
                    // 更新某一条数据的评论数量
                    String activityId = bundle.getString(EXTRA_MY_COLLECTION_ID);
                    String commentCount = bundle.getString(EXTRA_MY_COLLECTION_COMMENT_COUNT);
                    NetQuestion activity = myCollectionAdapter.getQuestionById(activityId);
                    if (activity != null) {
                        activity.replyCountStr = commentCount;
                        myCollectionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case WHAT_MESSAGE_MY_COLLECTION_DELETE: {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null && myCollectionAdapter != null) {
                    // 从我的收藏中移除某一条数据
                    String activityId = bundle.getString(EXTRA_MY_COLLECTION_ID);
                    // An empty or missing id is skipped, so nothing is removed and the cache is
                    // left alone.
                    if (!ExIs.getInstance().isEmpty(activityId)) {
                        myCollectionAdapter.remove(activityId);
                        // onInitNet is called here only to rebuild the list request parameters and
                        // read their cacheGroupKey. That key is passed to removeByGroupKey so the
                        // deleted row is not served again from the cached list.
                        ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_GET_MY_COLLECTION_LIST).get("cacheGroupKey"));
                        myCollectionAdapter.notifyDataSetChanged();
                    }
                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void exInitView() {
        // BOTH enables pull-down to refresh and pull-up to load the next page.
        // loadMyCollectionList narrows this to PULL_FROM_START when there are no more pages.
        mLvMyCollectionContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvMyCollectionContent.setOnRefreshListener(this);
        mLvMyCollectionContent.getRefreshableView().setHeaderDividersEnabled(false);
    }

    @Override
    protected void exInitAfter() {
        // Resets the cursor and flags so the first accepted page replaces any adapter. onNewIntent
        // also runs this method.
        mTs = 0;
        mIsPage = true;
        mIsRefresh = true;
        mMyCollectionTitle.setTitle(getString(R.string.my_collection), true);
        // Shows the loading placeholder. setRefresh does nothing if rows are already shown.
        setRefresh(true, false, false);
        getFollowupQuestions(false);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // List requests get cache-enabled parameters under the key my_collection_list.
        // Cancel-follow, praise and un-praise requests get plain parameters, and any other code
        // returns null.
        Map<String, String> param = null;
        switch (what) {
            case WHAT_GET_MY_COLLECTION_LIST:
                param = SSGenerateNet.getInstance().generateParamExtCache(null, "my_collection_list");
                break;
            case WHAT_GET_MY_COLLECTION_CANCEL:
            case WHAT_GET_My_COLLECTION_DO_PRAISE:
            case WHAT_GET_MY_COLLECTION_CANCEL_PRAISE:
                param = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            default:
                break;
        }
        return param;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        // Logs the raw body at error level for every request code.
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty body is treated like a failure. The spinner stops and the error placeholder
        // appears, but only if the list is still empty.
        if (ExIs.getInstance().isEmpty(result)) {
            stopRefreshing();
            setRefresh(false, true, false);
        } else {
            // The envelope is parsed first without its data type. Only status 1 reaches the
            // per-request handling, and anything else falls through to the failure branch.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_MY_COLLECTION_LIST:
                        stopRefreshing();
                        // net.data is serialised back to JSON and parsed again because the
                        // envelope was read without a concrete data class.
                        myCollectionList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetReleaseList.class);
                        // userDef comes back as the page tag that getFollowupQuestions passed in,
                        // and it is used as pageNum.
                        loadMyCollectionList(myCollectionList.questions, myCollectionList.ts, isCache, userDef);

                        break;
                    case WHAT_GET_MY_COLLECTION_CANCEL:
                        // objId was stored in onClick just before the cancel request was sent.
                        myCollectionAdapter.remove(objId);
                        myCollectionAdapter.notifyDataSetChanged();

                        ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_GET_MY_COLLECTION_LIST).get("cacheGroupKey"));
                        SSToastUtil.getInstance(mActivity).showGreenOnTop(getString(R.string.my_collection_follow_up_cancel));
                        // After the last row is removed, the empty placeholder is shown.
                        // setRefresh only acts when the adapter count is 0.
                        if (myCollectionAdapter != null && myCollectionAdapter.getCount() == 0) {
                            setRefresh(false, false, true);
                        }
                        break;

                    case WHAT_GET_My_COLLECTION_DO_PRAISE:
                    case WHAT_GET_MY_COLLECTION_CANCEL_PRAISE:
                        // The praise response is parsed again with a TypeToken so that data is
                        // typed as NetPriaseResult.
                        Type objectType = new TypeToken<RequestResult<NetPriaseResult>>() {
                        }.getType();
                        Gson mGson = new Gson();
                        RequestResult<NetPriaseResult> priaseSingleResult = mGson.fromJson(result, objectType);
                        if (priaseSingleResult.data != null) {

                            NetQuestion question = null;

                            if (!ExIs.getInstance().isEmpty(priaseSingleResult.data.activityId))
                                question = myCollectionAdapter.getQuestionById(priaseSingleResult.data.activityId);

                            // This check runs second, so when both activityId and questionId are
                            // present, the lookup by questionId wins.
                            if (!ExIs.getInstance().isEmpty(priaseSingleResult.data.questionId))
                                question = myCollectionAdapter.getQuestionById(priaseSingleResult.data.questionId);

                            if (question != null) {

                                question.isPraise = priaseSingleResult.data.isPraise;
                                question.praiseCount = priaseSingleResult.data.praiseCount;
                                myCollectionAdapter.notifyDataSetChanged();

                                // Passes the new state on to the question list and home screens so
                                // they can update their copies of the same question.
                                if (question.isPraise) {
                                    FragmentQuestionSub.sendBroadcastOfPraise(mContext, question.objId, question.praiseCount);
                                    FragmentHomeMain.sendBroadcastOfPraise(mContext, question.objId, question.praiseCount);
                                } else {
                                    FragmentQuestionSub.sendBroadcastOfUnPraise(mContext, question.objId, question.praiseCount);
                                    FragmentHomeMain.sendBroadcastOfUnPraise(mContext, question.objId, question.praiseCount);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // A null envelope is only logged. A non-success status also shows the server
                // message as a toast.
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance(mActivity).showBlackOnTop(net.result.message);
                }
                stopRefreshing();
                setRefresh(false, true, false);
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // For any request code, a network failure shows a generic toast and the error placeholder.
        // Pull is disabled only when the list is empty.
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance(mActivity).showBlackOnTop(R.string.tip_net_error);
        stopRefreshing();
        setRefresh(false, true, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-runs the view and state setup. startRefreshing scrolls to the top first and triggers
        // the auto-refresh animation.
        super.onNewIntent(intent);
        startRefreshing();
        exInitView();
        exInitAfter();
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{
                ACTION_MY_COLLECTION_UPDATE_PRAISE,
                ACTION_MY_COLLECTION_UPDATE_COMMENT_NUM,
                ACTION_MY_COLLECTION_DELETE};
    }

    @Override
    public void onReceive(Intent intent) {
        // Each recognised action with non-null extras is re-posted to mHandler, so all changes to
        // list data happen in exMessage on the handler thread.
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        ExLog.getInstance().e("onReceive:" + action);
        if (action.equals(ACTION_MY_COLLECTION_UPDATE_PRAISE) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_COLLECTION_UPDATE_PRAISE;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_MY_COLLECTION_UPDATE_COMMENT_NUM) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_COLLECTION_UPDATE_COMMENT;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_MY_COLLECTION_DELETE) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_MY_COLLECTION_DELETE;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down starts over: cursor 0, page tag 0, and mIsRefresh set so the result replaces
        // the adapter instead of merging into it.
        mTs = 0;
        mIsRefresh = true;
        mCachePageNum = 0;
        mIsPage = true;
        getFollowupQuestions(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up keeps mTs, so the request continues from the last loaded timestamp. mIsPage lets
        // the reply advance the cursor.
        mIsPage = true;
        getFollowupQuestions(false);
    }

    /**
     * 获取我的追踪列表
     *
     * @param isRefresh
     */
    private void getFollowupQuestions(boolean isRefresh) {
        // The last argument is the page tag, which later arrives as pageNum in
        // loadMyCollectionList. isRefresh is passed through to requestGet.
        requestGet(
                SSUserNet.getInstance()
                        .getFollowupQuestions(
                                "Questions/myFollowupQuestions/<ts>/<token>/",
                                mTs,
                                SSApplication.getInstance().getAdminUser().token
                        ),
                WHAT_GET_MY_COLLECTION_LIST,
                isRefresh,
                mCachePageNum + ""
        );
    }

    /**
     * 取消关注
     *
     * @param category 问题或活动
     * @param objectId 问题或活动的ID
     */
    private void getCancelFollowUp(String category, String objectId) {
        // Sent as a PUT with the generic body from SSGenerateNet. The request code routes the
        // reply to the removal branch in onSuccess.
        requestPutByBody(
                SSUserNet.getInstance()
                        .getCancelFollowup(
                                "users/cancelFollowup/<category>/<id>/<token>/",
                                category,
                                objectId,
                                SSApplication.getInstance().getAdminUser().userInfo.token
                        ),
                SSGenerateNet.getInstance().getBody(),
                WHAT_GET_MY_COLLECTION_CANCEL,
                true
        );
    }

    @Override
    public void onClick(View v) {
        // Each clickable view carries its NetQuestion in the view tag, and each case reads the
        // item from there.
        switch (v.getId()) {
            case R.id.fmu_my_collection_iv_star:
                // isFastClick filters repeated taps, and a connectivity check runs before the
                // cancel request is sent.
                if (!Utility.isFastClick()) {
                    if (!HttpUtil.isNetworkAvailable(this)) {
                        SSToastUtil.getInstance(mActivity).showBlackOnTop(getString(R.string.common_default_net_error));
                        return;
                    }
                    NetQuestion item = (NetQuestion) v.getTag();
                    objId = item.objId;
                    getCancelFollowUp("question", objId);
                }
                break;

            case R.id.fmu_my_collection_tv_adopt_num: {
                // Praising needs the authQADetailPraise permission. Without it the user is sent to
                // the verification screen and no request is made.
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authQADetailPraise")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    return;
                }
                NetQuestion item = (NetQuestion) v.getTag();
                if (item != null) {
                    // Toggles the praise state: an item that is not praised gets a praise request,
                    // and a praised item gets a cancel request. The response then sets the final
                    // state.
                    if (!item.isPraise) {
                        requestGet(
                                SSQuestionNet.getInstance()
                                        .getActionQuestionDoPraise(
                                                "Questions/praiseQuestion/<questionId>/<token>/",
                                                item.objId,
                                                SSApplication.getInstance().getAdminUser().userInfo.token
                                        ),
                                WHAT_GET_My_COLLECTION_DO_PRAISE,
                                true
                        );
                    } else {
                        requestGet(
                                SSQuestionNet.getInstance()
                                        .getActionQuestionDoUnPraise(
                                                "Questions/cancelPraiseQuestion/<questionId>/<token>/",
                                                item.objId,
                                                SSApplication.getInstance().getAdminUser().token
                                        ),
                                WHAT_GET_MY_COLLECTION_CANCEL_PRAISE,
                                true
                        );
                    }
                }
            }
            break;

            case R.id.fmu_my_collection_ll_icon: {
                NetQuestion item = (NetQuestion) v.getTag();
                // Opens the profile of the question author with that author's id and user type.
                PersonInformationActivity.start(this, item.createdBy.objId, "", item.createdBy.userType);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Handles one list response. A null list shows the empty placeholder. An empty list at mTs 0
     * means no data at all, so only pull-down stays enabled. An empty network list at mTs greater
     * than 0 means the end was reached, so the "no more" footer is added. An empty cached list
     * past the first page is ignored.
     */
    private void loadMyCollectionList(List list, long ts, boolean isCache, String pageNum) {
        if (list == null) {
            setRefresh(false, false, true);
        } else if (list.size() == 0) {
            if (mTs == 0) {
                setRefresh(false, false, true);
                mLvMyCollectionContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            if (mTs > 0 && !isCache) {
                setNoMore(mLvMyCollectionContent.getRefreshableView());
                setRefresh(false, false, true);
                mLvMyCollectionContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            // Network pages are always accepted, but a cached page is accepted only when its tag
            // matches the current page tag. Example: after pull-down the tag is "0"; a cached
            // reply tagged "0" is stored in mCachePageMap, and the later network reply tagged "0"
            // is passed to setData together with that stored list.
            if (!isCache || pageNum.equals(mCachePageNum + "")) {

                if (isCache) {
                    mCachePageMap.put(pageNum, list);
                }

                removeNoMore(mLvMyCollectionContent.getRefreshableView());
                mLvMyCollectionContent.setMode(PullToRefreshBase.Mode.BOTH);
                // An existing adapter outside a refresh receives the new rows. Otherwise a new
                // adapter is built from this page alone.
                if (myCollectionAdapter != null && !mIsRefresh) {
                    if (isCache) {
                        myCollectionAdapter.setData(list);
                    } else {
                        List removeList = mCachePageMap.get(pageNum);
                        myCollectionAdapter.setData(removeList, list);
                        mCachePageMap.remove(pageNum);
                    }

                    myCollectionAdapter.setData(list);
                    myCollectionAdapter.notifyDataSetChanged();
                } else {
                    myCollectionAdapter = new MyCollectionAdapter(mActivity, list);
                    mLvMyCollectionContent.setAdapter(myCollectionAdapter);
                    // Cleared so that later pages, such as pull-up results, go into this adapter
                    // instead of replacing it.
                    mIsRefresh = false;
                }
                // Set again after every load, because a newly built adapter has no listener yet.
                myCollectionAdapter.setClickListener(this);
                if (mIsPage) {
                    // Example: the first page returns ts 1500, so mTs becomes 1500 and the next
                    // pull-up asks for items after that cursor.
                    mTs = ts;
                    mIsPage = false;
                }
                dissmisCustomDialog();
            }
        }
    }

    /**
     * 开始进行下拉刷新
     */
    private void startRefreshing() {
        // The list only scrolls to the top if it already has child views. setAutoRefreshing then
        // shows the pull-down header.
        if (mLvMyCollectionContent.getChildCount() > 0) {
            mLvMyCollectionContent.getRefreshableView().setSelection(0);
        }
        mLvMyCollectionContent.setAutoRefreshing();
    }

    /**
     * 刷新完毕
     */
    private void stopRefreshing() {
        mLvMyCollectionContent.onRefreshComplete();
    }

    /**
     * Does nothing while real rows are shown. Otherwise it builds an Empty state from the three
     * flags and installs the placeholder adapter, creating it on first use.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        if (myCollectionAdapter != null && myCollectionAdapter.getCount() > 0) {
            // 列表已有数据时不做操作
        } else {
            if (isError) {
                // On error, pulling is disabled, so the placeholder's click listener becomes the
                // only way to retry.
                mLvMyCollectionContent.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            if (mEmptyAdapter == null) {
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying from the placeholder runs the same reset as a pull-down.
                        onPullDownToRefresh(mLvMyCollectionContent);
                    }
                });
                mLvMyCollectionContent.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(empty);
                mEmptyAdapter.notifyDataSetChanged();
                mLvMyCollectionContent.setAdapter(mEmptyAdapter);
            }
        }
    }


    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removing the footer before adding it keeps repeated calls from attaching the footer
        // twice.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            // Nulling the field means the next setNoMore builds a fresh footer view.
            mVNoMore = null;
        }
    }
}

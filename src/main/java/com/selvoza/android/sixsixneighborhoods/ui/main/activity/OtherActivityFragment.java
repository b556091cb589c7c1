/*
 * Shows another user's activity feed as a pull-to-refresh list that pages backwards by a server
 * timestamp. Resume, becoming visible, the retry placeholder and both pull gestures end in init,
 * which sends a GET tagged with the current page number. onSuccess unwraps the RequestResult
 * envelope and hands the list to loadQuestionList, which switches the list between an EmptyAdapter
 * placeholder and a QuestionAdapter. The praise button in each row sends a praise or unpraise
 * request, and the reply toggles that row. Static senders let other screens broadcast comment,
 * praise or delete changes; onReceive applies deletes directly and passes the others to exMessage
 * through mHandler.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.selvoza.android.sixsixneighborhoods.adapter.QuestionAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSActivityNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPriaseResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestionListOld;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * me ===> 他人动态页面
 * <br/> 读取他人动态列表
 */
public class OtherActivityFragment extends SSBaseFragment implements ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * TAG prefixes every broadcast action and extra key below, so these strings are specific to
     * this class.
     */
    private static final String TAG = OtherActivityFragment.class.getSimpleName();
    /**
     * Number of list replies to count before the refresh indicator is stopped; with 1, the first
     * reply stops it.
     */
    private static final int CONSTANT_REQUEST_NUM = 0x0001;
    /**
     * Handler message codes used between onReceive and exMessage, separate from the request codes
     * below.
     */
    private static final int WHAT_MESSAGE_UPDATE_PRAISE = 100001;
    private static final int WHAT_MESSAGE_UPDATE_COMMENT = 100002;
    /**
     * Request codes passed to requestGet and matched in onInitNet, onSuccess and onError; this one
     * shares the value 1 with CONSTANT_REQUEST_NUM, but the two are never compared with each
     * other.
     */
    private static final int WHAT_GET_OTHER_ACTIVITY = 0x0001;
    private static final int WHAT_ACTIVITY_DO_PRAISE = 6;
    private static final int WHAT_ACTIVITY_DO_NOT_PRAISE = 7;
    // broadcast action
    private static final String ACTION_PRAISE_ACTIVITY = TAG + "_action.praise.activity";
    /**
     * Extra keys shared by the static broadcast senders, onReceive and exMessage, so all three
     * must stay in step.
     */
    private static final String EXTRA_PRAISE_COUNT = TAG + "_extra.activity.praise_count";
    private static final String ACTION_COMMENT_ACTIVIT = TAG + "_action.comment.activity";
    private static final String EXTRA_COMMENT_COUNT = TAG + "_extra.activity.comment_count";
    private static final String EXTRA_ACTIVITY_ID = TAG + "_extra.activity.id";
    private static final String EXTRA_IS_PRAISE = TAG + "_extra.is.praise";
    // 删除
    private static final String ACTION_DELETE_ACTIVITY = TAG + "_action.delete.activity";
    /**
     * Injected by annotation, so it is only usable after the view is created.
     */
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvContent;
    // 题目
    private QuestionAdapter mQuestionAdapter;
    /**
     * Footer created lazily by setNoMore and dropped by removeNoMore.
     */
    private SSNoMoreLayout mVNoMore;
    // data
    private String mUserId;
    @ViewInject(R.id.pub_sfl_refresh)
    private SSRefreshLayout mSflRefresh;
    private EmptyAdapter mEmptyAdapter;
    // 刷新timeStamp 这个
    private long mTs = 0;
    /**
     * Set by pull-down so the next list reply rebuilds the adapter instead of merging; also passed
     * to requestGet as its third argument.
     */
    private boolean mIsRefresh;
    /**
     * True while a page request is outstanding; loadQuestionList advances mTs and mCachePageNum
     * once and clears it, so a cached reply and the network reply for the same page move the
     * cursor only once.
     */
    private boolean mIsPage;
    private int mLastVisibleItemPosition;
    /**
     * Counts list replies toward CONSTANT_REQUEST_NUM; stopRefreshing resets it to 0.
     */
    private int mLoadOverNum;
    /**
     * Time of the last full reload; getData uses it to skip reloads inside the configured
     * interval.
     */
    private long mRefreshTime;// 最后一次刷新的时间
    @ViewInject(R.id.fsq_iv_top)
    private ImageView mIvTop;
    /**
     * Page index sent as userDef and echoed back in onSuccess; cached replies are only used when
     * their userDef matches it.
     */
    private int mCachePageNum = 0;
    /**
     * Holds a cached page list, keyed by page number, until the network reply for that page
     * arrives; the two are then merged and the entry removed.
     */
    private Map<String, List> mCachePageMap = new HashMap<>();
    // 入口

    public static final String EXTRA_USER_ID = TAG + "_userid";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires getArguments to be non-null; a missing key leaves mUserId null, and null is
        // then put into the URL.
        this.mUserId = getArguments().getString(EXTRA_USER_ID);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_other_activity;
    }


    @Override
    protected void exInitBundle() {
        // Registers this fragment in both roles it implements, network callbacks and broadcast
        // receiving, which onInitNet and onInitReceive serve.
        initIble(this, this, null);
    }

    @Override
    protected void exInitView(View v) {
        initListView();
        mIvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTop();
            }
        });
        // Shows the loading placeholder until the first reply arrives.
        setRefresh(true, false, false);
        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one, so list position 1 maps to adapter item 0; the
                // upper bound check keeps clicks past the last question from reaching getItem.
                if (mQuestionAdapter != null && position - 1 < mQuestionAdapter.getCount()) {
                    NetQuestion net = (NetQuestion) mQuestionAdapter.getItem(position - 1);
                    DetailActivityQuestionActivity.start(mActivity, "neighbourActivity", net.objId, "503");
                }
            }
        });
    }

    @Override
    protected void exInitAfter() {
    }

    @Override
    protected void exMessage(int what, Message msg) {
        // Applies counts from broadcasts to the matching in-memory question and redraws; ids not
        // in the current list are ignored.
        Bundle bundle = null;
        switch (what) {
            case WHAT_MESSAGE_UPDATE_PRAISE:
                bundle = msg.getData();
                if (bundle != null && mQuestionAdapter != null) {
                    String questionId = bundle.getString(EXTRA_ACTIVITY_ID);
                    String praiseCount = bundle.getString(EXTRA_PRAISE_COUNT);
                    boolean isPraise = bundle.getBoolean(EXTRA_IS_PRAISE);
                    NetQuestion net = mQuestionAdapter.getQuestionById(questionId);
                    if (net != null) {
                        net.praiseCount = praiseCount;
                        net.isPraise = isPraise;
                        mQuestionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case WHAT_MESSAGE_UPDATE_COMMENT:
                bundle = msg.getData();
                if (bundle != null && mQuestionAdapter != null) {
                    String questionId = bundle.getString(EXTRA_ACTIVITY_ID);
                    String praiseCount = bundle.getString(EXTRA_COMMENT_COUNT);
                    NetQuestion net = mQuestionAdapter.getQuestionById(questionId);
                    if (net != null) {
                        // The comment count is carried under the comment extra and stored in
                        // replyCountStr.
                        net.replyCountStr = praiseCount;
                        mQuestionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Returns the extra parameters for each request code; unknown codes get null.
        Map<String, String> params = null;
        switch (what) {
            case WHAT_GET_OTHER_ACTIVITY:
                // The list request is cached under the "other_activity" group, the same group
                // whose cacheGroupKey onReceive clears on delete.
                params = SSGenerateNet.getInstance().generateParamExtCache(null, "other_activity");
                break;
            case WHAT_ACTIVITY_DO_PRAISE:
            case WHAT_ACTIVITY_DO_NOT_PRAISE:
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
        switch (what) {
            case WHAT_GET_OTHER_ACTIVITY:
                // Only list replies count here, so praise replies never stop the pull indicator
                // through this path.
                mLoadOverNum++;
                if (mLoadOverNum == CONSTANT_REQUEST_NUM) {
                    stopRefreshing();
                }
                break;
        }
        // An empty body is treated as an error; setRefresh only shows the error placeholder when
        // no questions are listed.
        if (ExIs.getInstance().isEmpty(result)) {
            setRefresh(false, true, false);
        } else {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Status 1 is the only success value; any other status is logged and its server
            // message is shown as a toast.
            if (net == null || net.result.status != 1) {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
                setRefresh(false, true, false);
            } else {
                stopRefreshing();
                switch (what) {
                    case WHAT_GET_OTHER_ACTIVITY:
                        // The envelope was parsed with the raw RequestResult type, so data is
                        // turned back into JSON and parsed again as NetQuestionListOld.
                        NetQuestionListOld questionListNet = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetQuestionListOld.class);
                        if (questionListNet != null) {
                            loadQuestionList(questionListNet.activityList, questionListNet.ts, isCache, userDef);
                        }
                        break;
                    case WHAT_ACTIVITY_DO_PRAISE:
                    case WHAT_ACTIVITY_DO_NOT_PRAISE:
                        // A TypeToken keeps the generic argument so data is read as
                        // NetPriaseResult rather than a map.
                        Type priasetype = new TypeToken<RequestResult<NetPriaseResult>>() {
                        }.getType();
                        Gson gson = new Gson();
                        RequestResult<NetPriaseResult> data = gson.fromJson(result, priasetype);
                        // The reply's activityId locates the row; isPraise is flipped locally
                        // while praiseCount is taken from the server.
                        if (data.data != null) {
                            NetQuestion currentNet = null;
                            if (!ExIs.getInstance().isEmpty(data.data.activityId)) {
                                currentNet = mQuestionAdapter.getQuestionById(data.data.activityId);
                            }
                            if (currentNet != null) {
                                boolean isPraise = currentNet.isPraise;
                                currentNet.isPraise = !isPraise;
                                currentNet.praiseCount = data.data.praiseCount;
                                mQuestionAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onError(int what, int e, String message, String userDef) {
        // Any failed request, including praise, shows the network error toast, stops the indicator
        // and asks for the error placeholder.
        ExLog.getInstance().e("Exception " + TAG + "=e{" + e + "}/mesaage{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
        stopRefreshing();
        setRefresh(false, true, false);
    }

    @Override
    public void onDetach() {
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection before the normal detach; if the field is missing or cannot be accessed,
            // a RuntimeException is thrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        super.onDetach();
    }

    public OtherActivityFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both resume and becoming visible call getData, and its time check keeps the two from
        // loading twice in a row.
        getData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getData();
        }
    }

    /**
     * Reloads only when attached and when more than refreshInterval minutes have passed; with
     * refreshInterval 5 the gap must exceed 300000 ms, and because mRefreshTime starts at 0 the
     * first call always loads.
     */
    private void getData() {
        if (isAdded()) {
            long nowTime = System.currentTimeMillis();
            if (nowTime - mRefreshTime > (SSApplication.getInstance().getAppConfig().refreshInterval * 60 * 1000)) {
                refreshData();
            }
        }
    }

    /**
     * Full reload with the auto-refresh indicator; unlike pull-down it leaves mIsRefresh false, so
     * an existing QuestionAdapter is reused through setData instead of rebuilt.
     */
    private void refreshData() {
        setRefresh(true, false, false);
        startRefreshing();
        mIsPage = true;
        mTs = 0;
        mCachePageNum = 0;
        mRefreshTime = System.currentTimeMillis();
        init();
    }

    /**
     * Resets paging to the first page and sets mIsRefresh so the next list reply replaces the
     * adapter.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mTs = 0;
        mIsRefresh = true;
        mCachePageNum = 0;
        mIsPage = true;
        mRefreshTime = System.currentTimeMillis();
        init();
    }

    /**
     * Keeps mTs so the server returns the page after the last one loaded; mIsPage lets that reply
     * advance the cursor.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsPage = true;
        init();
    }

    /**
     * Fills the URL template with mTs, the user id and the admin token; the page number string
     * travels as userDef and comes back in onSuccess to match cached replies.
     */
    private void init() {
        requestGet(SSActivityNet.getInstance().getActionOfOtherActivity("activity/otherUserActivities/<ts>/<userId>/<token>/", mTs, mUserId, SSApplication.getInstance().getAdminUser().token), WHAT_GET_OTHER_ACTIVITY, mIsRefresh, "" + mCachePageNum);
    }

    private void initListView() {
        // BOTH allows pull-down refresh and pull-up paging; loadQuestionList narrows this to
        // PULL_FROM_START when a page comes back empty.
        mLvContent.setMode(PullToRefreshBase.Mode.BOTH);// 使其既可以下拉刷新又可以上拉加载更多
        mLvContent.setOnRefreshListener(this);// 设置刷新监听事件
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 是否到顶了
                if (firstVisibleItem >= 18) {
                    mIvTop.setVisibility(View.VISIBLE);
                } else {
                    mIvTop.setVisibility(View.GONE);
                }
                if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                    // 可见的item位置+到底了
                } else if (firstVisibleItem != mLastVisibleItemPosition) {
                    mLastVisibleItemPosition = firstVisibleItem;
                }
            }
        });
    }

    /**
     * 加载 列表
     *
     * @param list
     */
    private void loadQuestionList(List list, long ts, boolean isCache, String userDef) {
        // A null list shows the empty placeholder and disables pull-up.
        if (list == null) {
            setRefresh(false, false, true);
            mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (list.size() == 0) {
            // An empty network page while paging (mTs above 0) means the end was reached, so the
            // no-more footer is added; otherwise an empty first page or empty cache shows the
            // empty placeholder.
            if (mTs > 0 && !isCache) {
                setNoMore(mLvContent.getRefreshableView());
            } else {
                setRefresh(false, false, true);
            }
            mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            // Cached replies for a page other than the current mCachePageNum are dropped; accepted
            // cached lists are kept so the network reply can be merged with them.
            if (!isCache || userDef.equals("" + mCachePageNum)) {
                if (isCache) {
                    mCachePageMap.put(userDef, list);
                }
                removeNoMore(mLvContent.getRefreshableView());
                mLvContent.setMode(PullToRefreshBase.Mode.BOTH);
                // A new adapter is built when none exists or after pull-down; setAdapter replaces
                // the EmptyAdapter placeholder.
                if (mQuestionAdapter == null || mIsRefresh) {
                    mQuestionAdapter = new QuestionAdapter(mActivity, list, 1);
                    mQuestionAdapter.setOther(true, mUserId);
                    mQuestionAdapter.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without the "authQADetailPraise" permission the user is sent to
                            // validation and no request is made.
                            if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authQADetailPraise")) {
                                SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                            } else {
                                NetQuestion item = (NetQuestion) v.getTag();
                                if (item != null) {
                                    // The row's current isPraise picks the request: praised items
                                    // send unpraise, others send praise.
                                    if (item.isPraise) {
                                        requestGet(SSQuestionNet.getInstance().getActionQuestionActivityDoUnPraise("activity/cancelPraiseActivity/<activityId>/<token>/", item.objId, SSApplication.getInstance().getAdminUser().token), WHAT_ACTIVITY_DO_NOT_PRAISE, true);
                                    } else {
                                        requestGet(SSQuestionNet.getInstance().getActionQuestionActivityDoPraise("activity/praiseActivity/<activityId>/<token>/", item.objId, SSApplication.getInstance().getAdminUser().token), WHAT_ACTIVITY_DO_PRAISE, true);
                                    }
                                }
                            }
                        }
                    });

                    mLvContent.setAdapter(mQuestionAdapter);
                    mIsRefresh = false;
                } else {
                    // A cached page replaces the data; a network page is passed with the cached
                    // list stored for the same page, which may be null when no cached reply came
                    // first.
                    if (isCache) {
                        mQuestionAdapter.setData(list);
                    } else {
                        List temp = mCachePageMap.get(userDef);
                        mQuestionAdapter.setData(temp, list);
                        mCachePageMap.remove(userDef);
                    }
                    mQuestionAdapter.notifyDataSetChanged();
                }
                // With a reply carrying ts T on the first page, mTs becomes T and mCachePageNum
                // goes from 0 to 1, so the next pull-up sends T with userDef "1".
                if (mIsPage) {
                    mTs = ts;
                    mCachePageNum++;
                    mIsPage = false;
                }
            }
        }
    }

    /**
     * 回到顶部
     */
    private void goToTop() {
        // Selection is set on the inner ListView, since the pull-to-refresh wrapper only holds it.
        mLvContent.getRefreshableView().setSelection(0);
        mIvTop.setVisibility(View.GONE);
    }

    private void startRefreshing() {
        if (isAdded()) {
            // Scrolls to the top first so the refresh header is visible while auto-refreshing.
            if (mLvContent.getChildCount() > 0) {
                mLvContent.getRefreshableView().setSelection(0);
            }
            mLvContent.setAutoRefreshing();
        }
    }

    private void stopRefreshing() {
        if (isAdded()) {
            // Resets the reply counter so the next request cycle counts from zero; skipped when
            // detached.
            mLoadOverNum = 0;
            mLvContent.onRefreshComplete();
        }
    }

    /**
     * Only acts while no questions are shown; an error disables both pull gestures, and the
     * placeholder adapter is made once with a retry click that calls refreshData, then only its
     * state is updated.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // 如果是贴子 不是空就不处理
        if (mQuestionAdapter == null || mQuestionAdapter.getCount() <= 0) {
            if (isError) {
                mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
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
                        OtherActivityFragment.this.refreshData();
                    }
                });
                mLvContent.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(empty);
                mEmptyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removing before adding keeps a single copy of the footer when this is called for several
     * empty pages.
     */
    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    /**
     * The reference is dropped so the next setNoMore creates a fresh footer.
     */
    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }

    /**
     * send delete question activity broadcast.
     *
     * @param context
     * @param idActivity
     */
    public static void sendDeleteActivityBroadCast(Context context, String idActivity) {
        // Received in onReceive, which clears the cached list group and removes the item from the
        // adapter.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, idActivity);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_DELETE_ACTIVITY, bundle);
    }

    /**
     * send activity broadcast of update activity comment count
     *
     * @param context
     * @param activityId
     * @param commentCount
     */
    public static void sendBroadcastOfComment(Context context, String activityId, String commentCount) {
        // Received in onReceive and turned into a WHAT_MESSAGE_UPDATE_COMMENT message for
        // exMessage.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, activityId);
        bundle.putString(EXTRA_COMMENT_COUNT, commentCount);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_COMMENT_ACTIVIT, bundle);
    }

    /**
     * send activity broadcast of update activity praise count
     *
     * @param context
     * @param activityId
     * @param praiseCount
     */
    public static void sendBroadcastOfPraise(Context context, String activityId, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, activityId);
        bundle.putString(EXTRA_PRAISE_COUNT, praiseCount);
        // The praised flag is true here and false in sendBroadcastOfUnPraise; both use the same
        // action and exMessage stores the flag as sent.
        bundle.putBoolean(EXTRA_IS_PRAISE, true);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_PRAISE_ACTIVITY, bundle);
    }

    /**
     * send activity broadcast of update activity praise count
     *
     * @param context
     * @param activityId
     * @param praiseCount
     */
    public static void sendBroadcastOfUnPraise(Context context, String activityId, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, activityId);
        bundle.putString(EXTRA_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_IS_PRAISE, false);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_PRAISE_ACTIVITY, bundle);
    }

    @Override
    public String[] onInitReceive() {
        // The three actions this fragment listens for; each must match a branch in onReceive.
        return new String[]{ACTION_COMMENT_ACTIVIT, ACTION_PRAISE_ACTIVITY, ACTION_DELETE_ACTIVITY};
    }

    @Override
    public void onReceive(Intent intent) {
        // Comment and praise broadcasts are repacked into handler messages so exMessage applies
        // them; delete is handled here directly.
        String action = intent.getAction();
        if (ACTION_COMMENT_ACTIVIT.equals(action)) {
            String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            String commentCount = intent.getStringExtra(EXTRA_COMMENT_COUNT);
            Message message = mHandler.obtainMessage(WHAT_MESSAGE_UPDATE_COMMENT);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_ACTIVITY_ID, activityID);
            bundle.putString(EXTRA_COMMENT_COUNT, commentCount);
            message.setData(bundle);
            message.sendToTarget();
        } else if (ACTION_PRAISE_ACTIVITY.equals(action)) {
            String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            String commentCount = intent.getStringExtra(EXTRA_PRAISE_COUNT);
            Message message = mHandler.obtainMessage(WHAT_MESSAGE_UPDATE_PRAISE);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_ACTIVITY_ID, activityID);
            bundle.putString(EXTRA_PRAISE_COUNT, commentCount);
            bundle.putBoolean(EXTRA_IS_PRAISE, intent.getBooleanExtra(EXTRA_IS_PRAISE, false));
            message.setData(bundle);
            message.sendToTarget();
        } else if (ACTION_DELETE_ACTIVITY.equals(action)) {
            // onInitNet is called only to read the list request's cacheGroupKey, and that group is
            // removed so cached pages do not bring the deleted item back.
            ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_GET_OTHER_ACTIVITY).get("cacheGroupKey"));
            String activityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            if (mQuestionAdapter != null) {
                mQuestionAdapter.deleteActivity(activityID);
            }
        }
    }
}

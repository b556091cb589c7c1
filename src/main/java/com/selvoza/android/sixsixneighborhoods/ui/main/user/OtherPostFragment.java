/*
 * Shows a paged, pull-to-refresh list of the questions released by one other user, whose id (and
 * an optional community id) come from the fragment arguments. Loads start in exInitAfter or a pull
 * gesture, go through getOtherReleaseQuestions, and return in onSuccess. There loadQuestionList
 * either builds a new OtherPostAdapter or merges the page into the current one, and moves the mTs
 * paging value forward. Praise, comment and delete changes made on other screens arrive as
 * broadcasts (sent by the static helpers here). onReceive reposts them to mHandler, and exMessage
 * patches the matching row. onClick handles the per-row share, praise, comment and open-detail
 * taps.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.selvoza.android.sixsixneighborhoods.adapter.OtherPostAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPriaseResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetReleaseList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionSub;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他人发的问题
 */
public class OtherPostFragment extends SSBaseFragment implements View.OnClickListener,ExNetIble, ExReceiveIble,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Request codes passed to requestGet; they come back as the what argument of onInitNet,
     * onSuccess and onError and choose the branch there.
     */
    private static final int WHAT_GET_OTHER_POST_LIST = 1;
    private static final int WHAT_GET_OTHER_POST_DO_PRAISE = 2;
    private static final int WHAT_GET_OTHER_POST_CANCEL_PRAISE = 3;

    /**
     * Message codes that onReceive puts on the Messages it posts to mHandler and that exMessage
     * switches on.
     */
    private static final int WHAT_MESSAGE_OTHER_POST_UPDATE_PRAISE = 1000;
    private static final int WHAT_MESSAGE_OTHER_POST_UPDATE_COMMENT = 1001;
    private static final int WHAT_MESSAGE_OTHER_POST_DELETE = 1002;

    public static final String TAG = OtherPostFragment.class.getSimpleName();
    /**
     * Every key and action starts with the class's simple name, so EXTRA_OTHER_POST_ID is
     * "OtherPostFragmentother_post_id"; senders and receivers must use these constants, not
     * literals.
     */
    public static final String EXTRA_OTHER_POST_USER_ID = TAG + "other_post_user_id";
    public static final String EXTRA_OTHER_POST_ID = TAG + "other_post_id";
    public static final String EXTRA_OTHER_POST_PRAISE_COUNT = TAG + "other_post_praise_count";
    public static final String EXTRA_OTHER_POST_IS_PRAISE = TAG + "other_post_is_praise";
    public static final String EXTRA_OTHER_POST_COMMENT_COUNT = TAG + "other_post_comment_count";
    public static final String ACTION_OTHER_POST_UPDATE_PRAISE = TAG + "other_post_update_praise";
    public static final String ACTION_OTHER_POST_UPDATE_COMMENT_NUM = TAG + "other_post_update_comment_num";
    public static final String ACTION_OTHER_POST_DELETE = TAG + "other_post__delete";
    public static final String EXTRA_COMMUNITY_ID = TAG + ".community.id";

    /**
     * Filled through the ViewInject annotation from R.id.pub_lv_content; exInitView, the paging
     * code and setRefresh all use it.
     */
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvMyIssueContent;

    /**
     * Stays null until the first non-empty page arrives, which is why exMessage, the item click
     * and setRefresh test it for null.
     */
    private OtherPostAdapter otherPostAdapter;
    private EmptyAdapter mEmptyAdapter;

    private String mUserId;

    /**
     * mIsRefresh true means the next non-empty page replaces the list with a new adapter instead
     * of merging. mIsPage true means the next non-empty page's ts is adopted as the paging value.
     */
    private boolean mIsRefresh;
    private boolean mIsPage;

    /**
     * mCachePageNum counts pull-ups since the last reset and travels with each list request as
     * userDef. mCachePageMap keeps a page's cached list under that string until the network copy
     * of the same page arrives.
     */
    private int mCachePageNum = 0;
    private Map<String, List> mCachePageMap = new HashMap<>();
    private SSNoMoreLayout mVNoMore;
    /**
     * 0 means the first page; after a non-empty page it holds that page's ts, which goes into the
     * next request URL.
     */
    private long mTs = 0;
    private String mCommunityId;

    /**
     * Lets another screen announce that a question was praised; the bundle reaches this fragment's
     * onReceive under ACTION_OTHER_POST_UPDATE_PRAISE with isPraise set to true.
     */
    public static void sendBroadcastOfPraise(Context context, String questionId, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_OTHER_POST_ID, questionId);
        bundle.putString(EXTRA_OTHER_POST_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_OTHER_POST_IS_PRAISE, true);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_OTHER_POST_UPDATE_PRAISE, bundle);
    }

    /**
     * Same action and keys as sendBroadcastOfPraise, but with isPraise false, so exMessage clears
     * the row's praised flag.
     */
    public static void sendBroadcastOfUnPraise(Context context, String questionId, String praiseCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_OTHER_POST_ID, questionId);
        bundle.putString(EXTRA_OTHER_POST_PRAISE_COUNT, praiseCount);
        bundle.putBoolean(EXTRA_OTHER_POST_IS_PRAISE, false);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_OTHER_POST_UPDATE_PRAISE, bundle);
    }

    /**
     * The count is carried as a string and copied into the row's replyCountStr unchanged.
     */
    public static void sendBroadcastOfComment(Context context, String questionId, String commentCount) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_OTHER_POST_ID, questionId);
        bundle.putString(EXTRA_OTHER_POST_COMMENT_COUNT, commentCount);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_OTHER_POST_UPDATE_COMMENT_NUM, bundle);
    }

    /**
     * Carries only the question id; the receiving fragment removes the row and evicts its cached
     * list pages.
     */
    public static void sendBroadcastOfDelete(Context context, String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_OTHER_POST_ID, questionId);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_OTHER_POST_DELETE, bundle);
    }

    /**
     * 启动Fragment
     *
     * @param activity
     */
    public static void start(Activity activity) {
        // Opens this fragment through ExActivity without putting any arguments in place.
        ExActivity.getInstance(activity).start(OtherPostFragment.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both values are read once here; mUserId fills the list URL and mCommunityId is added to
        // the list parameters in onInitNet only when it is not empty.
        mUserId = getArguments().getString(EXTRA_OTHER_POST_USER_ID);
        mCommunityId = getArguments().getString(EXTRA_COMMUNITY_ID);
    }

    /**
     * Runs the Messages posted by onReceive. Each case finds the question by id in the current
     * adapter and patches it; a missing bundle, adapter or question leaves the list untouched.
     */
    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MESSAGE_OTHER_POST_UPDATE_PRAISE: {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null && otherPostAdapter != null) {
                    String questionId = bundle.getString(EXTRA_OTHER_POST_ID);
                    String praiseCount = bundle.getString(EXTRA_OTHER_POST_PRAISE_COUNT);
                    boolean isPraise = bundle.getBoolean(EXTRA_OTHER_POST_IS_PRAISE);
                    NetQuestion question = otherPostAdapter.getQuestionById(questionId);
                    if (question != null) {
                        question.praiseCount = praiseCount;
                        question.isPraise = isPraise;

                        otherPostAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case WHAT_MESSAGE_OTHER_POST_UPDATE_COMMENT: {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null && otherPostAdapter != null) {
                    String questionId = bundle.getString(EXTRA_OTHER_POST_ID);
                    String commentCount = bundle.getString(EXTRA_OTHER_POST_COMMENT_COUNT);
                    NetQuestion question = otherPostAdapter.getQuestionById(questionId);
                    if (question != null) {
                        question.replyCountStr = commentCount;
                        otherPostAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case WHAT_MESSAGE_OTHER_POST_DELETE: {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null && otherPostAdapter != null) {
                    String questionId = bundle.getString(EXTRA_OTHER_POST_ID);
                    // Besides dropping the row, this evicts the cache group named by
                    // "cacheGroupKey" in the list request's own parameter map, so a later cached
                    // page does not bring the deleted question back.
                    if (!ExIs.getInstance().isEmpty(questionId)) {
                        otherPostAdapter.remove(questionId);
                        ExCacheLru.getInstance(mContext)
                                .removeByGroupKey(onInitNet(WHAT_GET_OTHER_POST_LIST)
                                        .get("cacheGroupKey"));
                        otherPostAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_other_post;
    }

    @Override
    protected void exInitBundle() {
        // Hands this fragment, which implements both ExNetIble and ExReceiveIble, to the base
        // class's initIble.
        initIble(this, this, null);
    }

    @Override
    protected void exInitView(View rootView) {
        // BOTH allows pull-down and pull-up. loadQuestionList narrows it to PULL_FROM_START when
        // no more pages exist, and setRefresh sets DISABLED on an error while the list is empty.
        mLvMyIssueContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvMyIssueContent.setOnRefreshListener(this);
        mLvMyIssueContent.getRefreshableView().setHeaderDividersEnabled(true);
        mLvMyIssueContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the adapter index, so position 1 opens
                // adapter item 0; the count check keeps the index in range at the top end.
                if (otherPostAdapter != null && position - 1 < otherPostAdapter.getCount()) {
                    NetQuestion question = (NetQuestion) otherPostAdapter.getItem(position - 1);
                    if (question != null) {
                        goToDetail(question, "");
                    }
                }
            }
        });
    }

    @Override
    protected void exInitAfter() {
        // Resets paging so the first response replaces the list, shows the loading state of the
        // empty adapter, and requests page 0 with isRefresh false.
        mTs = 0;
        mIsPage = true;
        mIsRefresh = true;
        setRefresh(true, false, false);
        getOtherReleaseQuestions(false);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        switch (what) {
            case WHAT_GET_OTHER_POST_LIST: {
                map = SSGenerateNet.getInstance().generateParamExt();
                if (!ExIs.getInstance().isEmpty(mCommunityId)) {
                    map.put("communityId", mCommunityId);
                }
                break;
            }
            case WHAT_GET_OTHER_POST_DO_PRAISE:
            case WHAT_GET_OTHER_POST_CANCEL_PRAISE: {
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            }
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        if (ExIs.getInstance().isEmpty(result)) {
            stopRefreshing();
            setRefresh(false, true, false);
        } else {
            RequestResult<?> net = (RequestResult<?>) ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {

                switch (what) {
                    case WHAT_GET_OTHER_POST_LIST: {
                        stopRefreshing();
                        NetReleaseList questionList = ExConvert.getInstance()
                                .getString2Cls(new Gson().toJson(net.data), NetReleaseList.class);
                        if (questionList != null) {
                            loadQuestionList(questionList.questions, questionList.ts, isCache, userDef);
                        }
                        break;
                    }
                    case WHAT_GET_OTHER_POST_DO_PRAISE:
                    case WHAT_GET_OTHER_POST_CANCEL_PRAISE: {
                        // Praise responses are parsed a second time with a TypeToken so that data
                        // is typed as NetPriaseResult.
                        Type priseType = new TypeToken<RequestResult<NetPriaseResult>>() {
                        }.getType();
                        RequestResult<NetPriaseResult> data = (RequestResult<NetPriaseResult>) ExConvert.getInstance()
                                .getString2Cls(result, priseType);
                        if (data.data != null) {
                            NetQuestion question = null;
                            if (!ExIs.getInstance().isEmpty(data.data.activityId)) {
                                question = otherPostAdapter.getQuestionById(data.data.activityId);
                            }
                            // The questionId lookup runs after the activityId lookup, so when both
                            // ids are present the questionId match wins.
                            if (!ExIs.getInstance().isEmpty(data.data.questionId)) {
                                question = otherPostAdapter.getQuestionById(data.data.questionId);
                            }
                            if (question != null) {
                                question.isPraise = data.data.isPraise;
                                question.praiseCount = data.data.praiseCount;
                                otherPostAdapter.notifyDataSetChanged();
                                // After patching the row here, the new state is broadcast to
                                // FragmentQuestionSub so that list shows the same praise count.
                                if (question.isPraise) {
                                    FragmentQuestionSub.sendBroadcastOfPraise(mContext, question.objId, question.praiseCount);
                                } else {
                                    FragmentQuestionSub.sendBroadcastOfUnPraise(mContext, question.objId, question.praiseCount);
                                }
                            }
                        }
                        break;
                    }
                }
            } else {
                // The failure path ends the spinner and asks setRefresh for the error state, which
                // has an effect only while no rows are shown.
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance()
                            .e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message
                                    + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }

                stopRefreshing();
                setRefresh(false, true, false);
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Only the list and do-praise codes reset the spinner and state here; other codes fall
        // through with no effect.
        switch (what) {
            case WHAT_GET_OTHER_POST_LIST:
            case WHAT_GET_OTHER_POST_DO_PRAISE: {
                stopRefreshing();
                setRefresh(false, true, false);
                break;
            }
        }
    }

    @Override
    public String[] onInitReceive() {
        // The actions this fragment listens for; they match the ones sent by the four static
        // broadcast helpers.
        return new String[]{ACTION_OTHER_POST_UPDATE_PRAISE, ACTION_OTHER_POST_UPDATE_COMMENT_NUM,
                ACTION_OTHER_POST_DELETE};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        ExLog.getInstance().e("onReceive:" + action);

        if (action.equals(ACTION_OTHER_POST_UPDATE_PRAISE) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_OTHER_POST_UPDATE_PRAISE;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_OTHER_POST_UPDATE_COMMENT_NUM) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_OTHER_POST_UPDATE_COMMENT;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_OTHER_POST_DELETE) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_OTHER_POST_DELETE;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down starts over: ts 0, page counter 0, the next page replaces the adapter, and
        // the request goes out with isRefresh true.
        mTs = 0;
        mIsRefresh = true;
        mCachePageNum = 0;
        mIsPage = true;
        getOtherReleaseQuestions(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-up asks for the next page using the current mTs; after two pull-ups the request
        // carries userDef "2".
        mIsPage = true;
        mCachePageNum++;

        getOtherReleaseQuestions(false);
    }

    private void getOtherReleaseQuestions(boolean isRefresh) {
        // SSUserNet fills the ts, userId and token placeholders in the template. The page counter
        // as a string is the userDef that onSuccess passes back to loadQuestionList.
        requestGet(
                SSUserNet.getInstance().getOtherReleaseQuestions("Questions/otherReleasedQuestions/<ts>/<userId>/<token>/",
                        mTs, mUserId, SSApplication.getInstance().getAdminUser().userInfo.token),
                WHAT_GET_OTHER_POST_LIST, isRefresh, mCachePageNum + "");
    }

    /**
     * 他人发布的问题列表数据处理
     *
     * @param list
     * @param ts
     */
    private void loadQuestionList(List list, long ts, boolean isCache, String userDef) {
        // A null list shows the empty state. An empty list on the first page (mTs 0) shows the
        // empty state and turns off pull-up. An empty list from the network on a later page adds
        // the no-more footer and turns off pull-up. An empty cached later page changes nothing.
        if (list == null) {
            setRefresh(false, false, true);
        } else if (list.size() == 0) {
            if (mTs == 0) {
                setRefresh(false, false, true);
                mLvMyIssueContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            if (mTs > 0 && !isCache) {
                setNoMore(mLvMyIssueContent.getRefreshableView());
                mLvMyIssueContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            // Drops cached pages for another page number: with mCachePageNum 1, a cached response
            // tagged "0" returns here.
            if (isCache && !userDef.equals(mCachePageNum + "")) {
                return;
            }
            if (isCache) {
                // The cached page is kept so the network response for the same page can pass it to
                // setData alongside the fresh list.
                mCachePageMap.put(userDef, list);
            }

            removeNoMore(mLvMyIssueContent.getRefreshableView());
            mLvMyIssueContent.setMode(PullToRefreshBase.Mode.BOTH);

            // With an existing adapter and no pending refresh, a cached page goes to
            // setData(list). A network page goes to setData with the list cached earlier for that
            // page (null when there was none) and the fresh list, and that map entry is dropped.
            if (otherPostAdapter != null && !mIsRefresh) {
                if (isCache) {
                    otherPostAdapter.setData(list);
                } else {
                    List removeList = mCachePageMap.get(userDef);
                    otherPostAdapter.setData(removeList, list);
                    mCachePageMap.remove(userDef);
                }
                otherPostAdapter.notifyDataSetChanged();
            } else {
                // On the first load or after a pull-down, a new adapter replaces whatever is
                // attached, including the EmptyAdapter. Clearing mIsRefresh makes later responses
                // merge; if a cached page built this adapter, the network copy of that page merges
                // with it.
                otherPostAdapter = new OtherPostAdapter(mActivity, list);
                mLvMyIssueContent.setAdapter(otherPostAdapter);
                mIsRefresh = false;
            }
            otherPostAdapter.setClickListener(this);

            // Only the first non-empty response per request sets the paging value. When a cached
            // copy arrives before the network copy, the cached ts is used and the network ts is
            // ignored.
            if (mIsPage) {
                mTs = ts;
                mIsPage = false;
            }
        }
    }

    /**
     * 开始刷新
     */
    private void startRefreshing() {
        // Jumps to the top first, when the list has any children, so the auto-refresh header can
        // be seen.
        if (mLvMyIssueContent.getChildCount() > 0) {
            mLvMyIssueContent.getRefreshableView().setSelection(0);
        }
        mLvMyIssueContent.setAutoRefreshing();
    }

    /**
     * 停止刷新
     */
    private void stopRefreshing() {
        mLvMyIssueContent.onRefreshComplete();
    }

    /**
     * 设置刷新
     *
     * @param isLoading
     * @param isError
     * @param isEmpty
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // Has an effect only while there are no real rows, so a failed page after data is loaded
        // does not replace the list. On error, pulling is disabled; a retry then comes through the
        // EmptyAdapter listener, which runs onPullDownToRefresh.
        if (otherPostAdapter == null || otherPostAdapter.getCount() <= 0) {
            if (isError) {
                mLvMyIssueContent.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;

            // The EmptyAdapter is created once; later calls swap its state and reattach it.
            if (mEmptyAdapter == null) {
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPullDownToRefresh(mLvMyIssueContent);
                    }
                });
                mLvMyIssueContent.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(empty);
                mLvMyIssueContent.setAdapter(mEmptyAdapter);
                mEmptyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置无更多数据
     */
    private void setNoMore(ListView listView) {
        // Removing before adding keeps a second call from adding the footer twice.
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    /**
     * 移除无更多数据
     */
    private void removeNoMore(ListView listView) {
        // Clearing the field makes the next setNoMore create a new footer view.
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wdmp_tv_wechat_circles: {
                NetQuestion netQuestion = (NetQuestion) v.getTag();
                NetShareDataBean cShare = new NetShareDataBean();
                cShare.obj.title = netQuestion.community.communityName + getString(R.string.question_text_share);
                if (!ExIs.getInstance().isEmpty(netQuestion.desc)) {
                    // A 250-character description is shared as its first 200 characters; a null or
                    // empty one leaves desc unset.
                    if (netQuestion.desc.length() > 200) {
                        cShare.obj.desc = netQuestion.desc.substring(0, 200);
                    } else {
                        cShare.obj.desc = netQuestion.desc;
                    }
                }
                cShare.obj.url = netQuestion.shareUrl;
                if (!ExIs.getInstance().isEmpty(netQuestion.images)) {
                    cShare.obj.image = SSImageUtil.getInstance().getUrl(netQuestion.images.get(0).imageURL);
                }
                cShare.share.feedsId = netQuestion.objId;
                cShare.share.feedsType = "question";
                cShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChatMoments(cShare);
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享",
                        ExConvert.getInstance().getString2Int("501", 0));
                break;
            }
            case R.id.wdmp_tv_wechat_friend: {
                NetQuestion netQuestionFriend = (NetQuestion) v.getTag();
                NetShareDataBean fShare = new NetShareDataBean();
                fShare.obj.title = netQuestionFriend.community.communityName + getString(R.string.question_text_share);
                if (!ExIs.getInstance().isEmpty(netQuestionFriend.desc)) {
                    if (netQuestionFriend.desc.length() > 200) {
                        fShare.obj.desc = netQuestionFriend.desc.substring(0, 200);
                    } else {
                        fShare.obj.desc = netQuestionFriend.desc;
                    }
                }
                fShare.obj.url = netQuestionFriend.shareUrl;
                if (!ExIs.getInstance().isEmpty(netQuestionFriend.images)) {
                    fShare.obj.image = SSImageUtil.getInstance().getUrl(netQuestionFriend.images.get(0).imageURL);
                }
                fShare.share.feedsId = netQuestionFriend.objId;
                fShare.share.feedsType = "question";
                fShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChat(fShare);
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享",
                        ExConvert.getInstance().getString2Int("501", 0));
                break;
            }
            case R.id.ifql_etv_content: {
                if (v instanceof EmojiconTextView) {
                    EmojiconTextView etvContent = (EmojiconTextView) v;
                    // When linkHit is set, the tap is left alone and no detail page opens.
                    if (etvContent.linkHit) {
                        break;
                    }
                }
                NetQuestion question = (NetQuestion) v.getTag();
                if (question != null) {
                    goToDetail(question, "");
                }
                break;
            }
            case R.id.ifql_tv_zan_num: {
                // Without the "authQADetailPraise" check passing, the verification screen opens
                // and no request is sent.
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authQADetailPraise")) {
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    break;
                }
                NetQuestion item = (NetQuestion) v.getTag();
                if (item != null) {
                    // Toggles by the row's current flag: praised rows send the cancel request,
                    // others the praise request. onSuccess then updates the row from the server's
                    // isPraise and praiseCount.
                    if (item.isPraise) {
                        requestGet(SSQuestionNet.getInstance().getActionQuestionDoUnPraise(
                                "Questions/cancelPraiseQuestion/<questionId>/<token>/", item.objId,
                                SSApplication.getInstance().getAdminUser().token), WHAT_GET_OTHER_POST_CANCEL_PRAISE, true);
                    } else {
                        requestGet(SSQuestionNet.getInstance().getActionQuestionDoPraise(
                                "Questions/praiseQuestion/<questionId>/<token>/", item.objId,
                                SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_OTHER_POST_DO_PRAISE, true);
                    }
                }
                break;
            }
            case R.id.ifql_tv_comment_num:
                NetQuestion questionComment = (NetQuestion) v.getTag();
                if (questionComment != null) {
                    // Tapping the comment count opens the same detail page as a row tap, but with
                    // "commentType" as the comment argument.
                    goToDetail(questionComment, "commentType");
                }
                break;
            case R.id.wdmp_tv_qq: {
                NetQuestion questionQQ = (NetQuestion) v.getTag();
                NetShareDataBean qShare = new NetShareDataBean();
                qShare.obj.title = questionQQ.community.communityName + getString(R.string.question_text_share);
                if (!ExIs.getInstance().isEmpty(questionQQ.desc)) {
                    if (questionQQ.desc.length() > 200) {
                        qShare.obj.desc = questionQQ.desc.substring(0, 200);
                    } else {
                        qShare.obj.desc = questionQQ.desc;
                    }
                }
                qShare.obj.url = questionQQ.shareUrl;
                if (!ExIs.getInstance().isEmpty(questionQQ.images)) {
                    qShare.obj.image = SSImageUtil.getInstance().getUrl(questionQQ.images.get(0).imageURL);
                }
                qShare.share.feedsId = questionQQ.objId;
                qShare.share.feedsType = "question";
                qShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareQQ(qShare);
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享",
                        ExConvert.getInstance().getString2Int("501", 0));
                break;
            }
            case R.id.wdmp_tv_qq_zone: {
                NetQuestion questionQz = (NetQuestion) v.getTag();
                NetShareDataBean qzShare = new NetShareDataBean();
                qzShare.obj.title = questionQz.community.communityName + getString(R.string.question_text_share);
                if (!ExIs.getInstance().isEmpty(questionQz.desc)) {
                    if (questionQz.desc.length() > 200) {
                        qzShare.obj.desc = questionQz.desc.substring(0, 200);
                    } else {
                        qzShare.obj.desc = questionQz.desc;
                    }
                }
                qzShare.obj.url = questionQz.shareUrl;
                if (!ExIs.getInstance().isEmpty(questionQz.images)) {
                    qzShare.obj.image = SSImageUtil.getInstance().getUrl(questionQz.images.get(0).imageURL);
                }
                qzShare.share.feedsId = questionQz.objId;
                qzShare.share.feedsType = "question";
                qzShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareQZone(qzShare);
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享",
                        ExConvert.getInstance().getString2Int("501", 0));
                break;
            }
        }
    }

    private void goToDetail(NetQuestion question, String commentType) {
        // Every path that opens a question comes here; the row taps pass an empty commentType.
        DetailPublicQuestionActivity.start(mActivity, "", question.objId, commentType, "501");
    }
}

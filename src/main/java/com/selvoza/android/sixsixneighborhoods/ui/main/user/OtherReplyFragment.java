/*
 * Shows, in a pull-to-refresh list, the questions a given user has replied to, paging by a
 * timestamp cursor. exInitAfter and the two pull callbacks set the paging flags and call
 * getOtherReplyQuestions. onSuccess checks the status and converts the payload, then
 * loadMyCollectionList decides whether to build, replace or merge the OtherReplyAdapter and
 * advances mTs. setRefresh swaps in an EmptyAdapter while there are no rows. Delete and add
 * broadcasts arrive through onReceive, are reposted to the handler and applied to the adapter in
 * exMessage. The user id must be in the fragment arguments before attach, since every list request
 * sends it.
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
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.OtherReplyAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetReleaseList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherReplyFragment extends SSBaseFragment implements View.OnClickListener, ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView> {

    public static final String TAG = OtherReplyFragment.class.getSimpleName();

    /**
     * Extra and action keys are prefixed with TAG so they stay distinct from keys built the same
     * way in other classes; EXTRA_OTHER_REPLY_ID carries a question id string for a delete and a
     * parcelable NetQuestion for an add.
     */
    public static final String EXTRA_OTHER_REPLY_USER_ID = TAG + "other_reply_user_id";

    public static final String EXTRA_OTHER_REPLY_ID = TAG + "other_reply_id";

    public static final String ACTION_OTHER_REPLY_DELETE = TAG + "other_reply_delete";

    public static final String ACTION_OTHER_REPLY_ADD = TAG + "other_reply_add";

    /**
     * Request code for the reply list, passed to requestGet and onInitNet and matched again in
     * onSuccess and onError.
     */
    private static final int WHAT_GET_OTHER_REPLY_LIST = 1;

    /**
     * Handler message codes that onReceive posts and exMessage switches on.
     */
    private static final int WHAT_MESSAGE_OTHER_REPLY_DELETE = 1000;

    private static final int WHAT_MESSAGE_OTHER_REPLY_ADD = 1001;

    /**
     * Timestamp cursor sent with each list request; 0 asks for the first page, and
     * loadMyCollectionList moves it to the ts the server returns.
     */
    private long mTs = 0;

    /**
     * True while a page request has not yet moved mTs; the first non-empty result for that request
     * clears it, so a second result for the same request leaves the cursor alone.
     */
    private boolean mIsPage;

    /**
     * When true, the next non-empty result builds a fresh adapter instead of merging into the
     * current one; the first load and pull-down set it.
     */
    private boolean mIsRefresh;

    private NetReleaseList otherReplyList;

    private OtherReplyAdapter otherReplyAdapter;

    private EmptyAdapter mEmptyAdapter;

    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvOtherReplyContent;
    private SSNoMoreLayout mVNoMore;

    /**
     * Page tag sent as userDef with each request, and only ever reset to 0 here; mCachePageMap
     * keeps cached page lists under that tag until the network result for the same tag replaces
     * them.
     */
    private int mCachePageNum = 0;
    private Map<String, List> mCachePageMap = new HashMap<>();

    private String mUserId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getArguments() must carry EXTRA_OTHER_REPLY_USER_ID, because a fragment without an
        // arguments bundle would throw here.
        mUserId = getArguments().getString(EXTRA_OTHER_REPLY_USER_ID);
    }

    /**
     * Fragment发送广播
     *
     * @param context    上下文环境
     * @param questionId ids
     */
    public static void sendBroadcastOfOtherReplyDelete(Context context, String questionId) {
        // Only the question id goes in the bundle; exMessage reads it back under
        // EXTRA_OTHER_REPLY_ID.
        Bundle bun = new Bundle();
        bun.putString(EXTRA_OTHER_REPLY_ID, questionId);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_OTHER_REPLY_DELETE, bun);
    }

    /**
     * 广播新增的问题
     *
     * @param context     上下文环境
     * @param netQuestion 问题对象
     */
    public static void sendBroadcastOfMyQuestion(Context context, NetQuestion netQuestion) {
        // The new question travels as a Parcelable under the same key the delete broadcast uses
        // for its id, so the action is what tells exMessage which type to read.
        Bundle bun = new Bundle();
        bun.putParcelable(EXTRA_OTHER_REPLY_ID, netQuestion);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_OTHER_REPLY_ADD, bun);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        // Applies the broadcast payloads that onReceive posted to the handler.
        switch (what) {
            case WHAT_MESSAGE_OTHER_REPLY_DELETE:
                Bundle bun = (Bundle) msg.obj;
                if (bun != null && otherReplyAdapter != null) {
                    String questionId = bun.getString(EXTRA_OTHER_REPLY_ID);
                    if (!ExIs.getInstance().isEmpty(questionId)) {
                        otherReplyAdapter.removeReply(questionId);

                        // Drops cached list pages by the cacheGroupKey that onInitNet produces for
                        // the list request, so a later load does not bring the deleted reply back
                        // from cache.
                        ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_GET_OTHER_REPLY_LIST).get("cacheGroupKey"));


                        otherReplyAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case WHAT_MESSAGE_OTHER_REPLY_ADD:
                bun = (Bundle) msg.obj;
                // A new entry is shown only when this list belongs to the logged-in user, that is
                // when mUserId matches the admin user's objId.
                if (null != bun && null != otherReplyAdapter &&
                        mUserId.equals(SSApplication.getInstance().getAdminUser().userInfo.objId)) {
                    NetQuestion netQuestion = bun.getParcelable(EXTRA_OTHER_REPLY_ID);
                    int count = otherReplyAdapter.addNew(netQuestion);
                    otherReplyAdapter.notifyDataSetChanged();
                    // addNew returns a count, which is used as the list position to scroll to
                    // after the insert.
                    mLvOtherReplyContent.getRefreshableView().setSelection(count);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 开始运行这个Activity
     */
    public static void start(Activity aty) {
        ExActivity.getInstance(aty).start(OtherReplyFragment.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_other_post;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
    }

    @Override
    protected void exInitView(View viewRoot) {
        // Both pull directions are on: pulling down reloads from the start and pulling up fetches
        // the next page.
        mLvOtherReplyContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvOtherReplyContent.setOnRefreshListener(this);
        mLvOtherReplyContent.getRefreshableView().setHeaderDividersEnabled(false);
    }

    @Override
    protected void exInitAfter() {
        // First load starts at cursor 0 with the paging and refresh flags set, so the result
        // builds a new adapter and moves mTs; setRefresh shows the loading state meanwhile.
        mTs = 0;
        mIsPage = true;
        mIsRefresh = true;
        setRefresh(true, false, false);

        getOtherReplyQuestions(false);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Only the list request has parameters and any other code gets null; exMessage also calls
        // this to read the cache group key.
        Map<String, String> mapParam = null;
        switch (what) {
            case WHAT_GET_OTHER_REPLY_LIST:
                mapParam = SSGenerateNet.getInstance().generateParamExt(null);
                break;
            default:
                break;
        }
        return mapParam;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty body, a null parse or a status other than 1 all end the pull animation and
        // request the error state, which setRefresh only draws while no rows are shown.
        if (ExIs.getInstance().isEmpty(result)) {
            stopRefreshing();
            setRefresh(false, true, false);
        } else {
            RequestResult net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (null == net || net.result.status != 1) {
                if (null == net) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
                stopRefreshing();
                setRefresh(false, true, false);
            } else {
                switch (what) {
                    case WHAT_GET_OTHER_REPLY_LIST:
                        stopRefreshing();

                        // net.data is turned back into JSON with Gson and parsed again as
                        // NetReleaseList; a null result leaves the list unchanged.
                        otherReplyList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetReleaseList.class);
                        if (otherReplyList != null) {
                            loadMyCollectionList(otherReplyList.questions, otherReplyList.ts, isCache, userDef);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String error, String userDef) {
        switch (what) {
            case WHAT_GET_OTHER_REPLY_LIST:
                // A network failure ends the pull and shows the error state if the list is still
                // empty.
                stopRefreshing();
                setRefresh(false, true, false);
                break;
            default:
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_OTHER_REPLY_DELETE, ACTION_OTHER_REPLY_ADD};
    }

    @Override
    public void onReceive(Intent intent) {
        // Broadcasts are not applied here but posted to mHandler and handled in exMessage; an
        // intent without extras is ignored.
        String action = intent.getAction();
        Bundle bun = intent.getExtras();

        if (action.equals(ACTION_OTHER_REPLY_DELETE) && bun != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_OTHER_REPLY_DELETE;
            msg.obj = bun;
            mHandler.sendMessage(msg);
        } else if (action.equals(ACTION_OTHER_REPLY_ADD) && bun != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_OTHER_REPLY_ADD;
            msg.obj = bun;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down resets the cursor, the page tag and both flags, so the result replaces the
        // adapter instead of appending to it.
        mTs = 0;
        mIsRefresh = true;
        mCachePageNum = 0;
        mIsPage = true;

        getOtherReplyQuestions(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up keeps mTs, so the request asks for the page after the last one loaded.
        mIsPage = true;
        getOtherReplyQuestions(false);
    }

    /**
     * 获取列表
     */
    private void getOtherReplyQuestions(boolean isRefresh) {
        // The URL template is filled with mTs, mUserId and the admin user's token; the cache page
        // number goes as userDef and comes back to loadMyCollectionList as reqType.
        requestGet(SSUserNet.getInstance().getOtherReplyQuestions("Questions/otherReplyQuestions/<ts>/<userId>/<token>/",
                mTs, mUserId, SSApplication.getInstance().getAdminUser().userInfo.token),
                WHAT_GET_OTHER_REPLY_LIST, isRefresh, "" + mCachePageNum);
    }

    /**
     * 加载列表
     *
     * @param dataList 数据
     * @param ts       下次请求时间
     */
    private void loadMyCollectionList(List dataList, long ts, boolean isCache, String reqType) {
        // A null list requests the empty state, which setRefresh ignores once rows exist.
        if (dataList == null) {
            setRefresh(false, false, true);
        } else if (dataList.size() == 0) {
            // An empty page at cursor 0 means the user has no replies, so the empty state is shown
            // and pull-up is turned off.
            if (mTs == 0) {
                setRefresh(false, false, true);
                mLvOtherReplyContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // An empty network page after a cursor means there are no more pages, so the footer is
            // added and pull-up is turned off; an empty cached page past the first page changes
            // nothing.
            if (mTs > 0 && !isCache) {
                setNoMore(mLvOtherReplyContent.getRefreshableView());
                mLvOtherReplyContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            // A cached page whose tag differs from the current page number is ignored; a page
            // tagged "0" while mCachePageNum is 0 is stored and shown.
            if (isCache && !reqType.equals("" + mCachePageNum)) {
            } else {
                if (isCache) {
                    mCachePageMap.put(reqType, dataList);
                }
                removeNoMore(mLvOtherReplyContent.getRefreshableView());
                mLvOtherReplyContent.setMode(PullToRefreshBase.Mode.BOTH);
                // With an adapter and no pending refresh, a cached page is set as data, while a
                // network page is passed along with the cached list it replaces and that cache
                // entry is dropped; otherwise a new adapter is built from this page and mIsRefresh
                // is cleared.
                if (otherReplyAdapter != null && !mIsRefresh) {
                    if (isCache) {
                        otherReplyAdapter.setData(dataList);
                    } else {
                        List removeList = mCachePageMap.get(reqType);
                        otherReplyAdapter.setData(removeList, dataList);
                        mCachePageMap.remove(reqType);
                    }
                    otherReplyAdapter.notifyDataSetChanged();
                } else {
                    otherReplyAdapter = new OtherReplyAdapter(mActivity, dataList);
                    mLvOtherReplyContent.setAdapter(otherReplyAdapter);
                    mIsRefresh = false;
                }
                otherReplyAdapter.setClickListener(this);
                // Example: pull-down sets mTs to 0 and mIsPage to true; a result with ts 500 sets
                // mTs to 500 and clears mIsPage, so a later result for the same request does not
                // move the cursor again.
                if (mIsPage) {
                    mTs = ts;
                    mIsPage = false;
                }
            }
        }
    }

    /**
     * 开始请求数据，并且刷新
     */
    private void startRefreshing() {
        // Scrolls to the top first when rows exist, then triggers the list's own refresh.
        if (mLvOtherReplyContent.getChildCount() > 0) {
            mLvOtherReplyContent.getRefreshableView().setSelection(0);
        }
        mLvOtherReplyContent.setAutoRefreshing();
    }

    /**
     * 停止刷新
     */
    private void stopRefreshing() {
        mLvOtherReplyContent.onRefreshComplete();
    }

    /**
     * 控制页面该显示何种状态
     *
     * @param isLoading 正在加载
     * @param isError   加载失败
     * @param isEmpty   空内容
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // Acts only while no reply rows are shown, so these states are never drawn over real data;
        // an error also disables pulling, which leaves the empty adapter's click as the way to
        // retry.
        if (otherReplyAdapter == null || otherReplyAdapter.getCount() <= 0) {
            if (isError) {
                mLvOtherReplyContent.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty mModel = new EmptyAdapter.Empty();
            mModel.isLoading = isLoading;
            mModel.isError = isError;
            mModel.isEmpty = isEmpty;
            // The empty adapter is created once. Later calls swap its model and reinstall it.
            if (mEmptyAdapter == null) {
                mEmptyAdapter = new EmptyAdapter(mActivity, mModel, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the empty or error view reruns a full pull-down reload.
                        onPullDownToRefresh(mLvOtherReplyContent);
                    }
                });
                mLvOtherReplyContent.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(mModel);
                mLvOtherReplyContent.setAdapter(mEmptyAdapter);
                mEmptyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示listView 底部布局 没有更多数据了
     *
     * @param lvContent
     */
    private void setNoMore(ListView lvContent) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removing the footer first keeps it from being added twice when the end of the list is
        // reached again.
        lvContent.removeFooterView(mVNoMore);
        lvContent.addFooterView(mVNoMore);
    }

    /**
     * 去除 ListView 底部布局
     *
     * @param lvContent
     */
    private void removeNoMore(ListView lvContent) {
        if (mVNoMore != null) {
            lvContent.removeFooterView(mVNoMore);
            // Clearing the field makes the next setNoMore create a new footer view.
            mVNoMore = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The tapped view's tag holds the NetQuestion, whose creator id and user type open
            // that person's profile.
            case R.id.fmu_other_reply_ll_icon://点击头像列表
                NetQuestion netQuestion = (NetQuestion) view.getTag();

                PersonInformationActivity.start(getActivity(), netQuestion.createdBy.objId,"", netQuestion.createdBy.userType);

                break;
        }
    }
}

/*
 * Shows the signed-in user's replies in a pull-to-refresh list that pages by a timestamp cursor.
 * getMyReplyQuestions sends the list request, and onSuccess parses the result and passes the rows
 * to loadMyCollectionList, which either builds MyReplyAdapter or merges the rows into it. When
 * there are no rows, setRefresh puts an EmptyAdapter in place to show the loading, error or empty
 * state. Broadcasts for a removed or an added reply reach onReceive and are forwarded through
 * mHandler to exMessage, which edits the adapter. A delete starts in onClick with a confirm dialog
 * and goes through deleteReply; on success onSuccess drops the row, clears the cached list and
 * broadcasts the new reply count.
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
import com.selvoza.android.sixsixneighborhoods.adapter.MyReplyAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyReplyItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyReplyList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNoData;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionSub;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyReplyFragment extends SSBaseFragment implements View.OnClickListener,
        ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Message codes for mHandler, which only exMessage handles; the WHAT_GET_* codes below instead
     * tag network requests and come back in onInitNet, onSuccess and onError.
     */
    private static final int WHAT_MESSAGE_MY_REPLY_DELETE = 1000;
    private static final int WHAT_MESSAGE_MY_REPLY_ADD = 1001;

    private static final int WHAT_GET_MY_REPLY_LIST = 1;
    private static final int WHAT_GET_DELETE_REPLY = 2;
    private static final int WHAT_GET_DELETE_ACTIVITY_REPLY = 3;

    public static final String TAG = MyReplyFragment.class.getSimpleName();
    /**
     * Each action is prefixed with TAG, so it only matches broadcasts built from these constants;
     * onInitReceive registers both actions.
     */
    public static final String ACTION_MY_REPLY_DELETE = TAG + "my_reply_delete";
    public static final String ACTION_MY_REPLY_ADD = TAG + "my_reply_add";
    /**
     * One key for two payloads: delete broadcasts store a reply id String under it, and add
     * broadcasts store a NetQuestion Parcelable.
     */
    public static final String EXTRA_MY_REPLY_ID = TAG + "my_reply_id";

    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvMyReplyContent;

    private EmptyAdapter mEmptyAdapter;

    /**
     * Set before a request so that the next non-empty list result moves mTs; it is cleared once
     * the cursor is taken, so a second result for the same page, such as a cache hit followed by
     * the network reply, leaves the cursor alone.
     */
    private boolean mIsPage;
    /**
     * When true, loadMyCollectionList builds a new adapter instead of merging; it is set on first
     * load and on pull-down and cleared once the new adapter is installed.
     */
    private boolean mIsRefresh;
    /**
     * Paging cursor sent with each list request; 0 asks for the first page, and later pages use
     * the ts returned by the previous response.
     */
    private long mTs = 0;
    /**
     * Page key sent as a string with each list request and returned in onSuccess as isCommonData;
     * pull-down is the only place that sets it, always to 0.
     */
    private int mCachePageNum = 0;
    /**
     * Cached rows by page key, kept so that when the network result for the same page arrives the
     * adapter can swap the cached rows for the fresh ones; the entry is removed after that swap.
     */
    private Map<String, List> mCachePageMap = new HashMap<>();
    /**
     * Footer shown after paging reaches an empty page; removeNoMore sets this back to null, so
     * setNoMore then builds a new view.
     */
    private SSNoMoreLayout mVNoMore;

    private MyReplyAdapter myReplyAdapter;
    private NetMyReplyList myReplyList;
    /**
     * Question id of the reply being deleted, stored in the dialog callback so onSuccess can
     * remove that row and broadcast its count once the delete returns.
     */
    private String objId;
    /**
     * Picks the myAdoptReply list URL over myReply in both getMyReplyQuestions overloads.
     */
    private boolean adoptOnly =false;

    public static void start(Activity aty) {
        ExActivity.getInstance(aty).start(MyReplyFragment.class);
    }

    /**
     * Sending side of the delete flow: another screen passes a reply id, and this fragment's
     * onReceive picks it up.
     */
    public static void sendBroadcastOfMyReplyDelete(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MY_REPLY_ID, id);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_MY_REPLY_DELETE, bundle);
    }

    /**
     * Puts the whole NetQuestion into the bundle; exMessage reads it back and uses its myReply as
     * the reply of the new row.
     */
    public static void sendBroadcastOfMyQuestion(Context context, NetQuestion question) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MY_REPLY_ID, question);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_MY_REPLY_ADD, bundle);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MESSAGE_MY_REPLY_DELETE:
                Bundle bundleDelete = (Bundle) msg.obj;
                if (bundleDelete == null || myReplyAdapter == null) {
                    return;
                }
                String id = bundleDelete.getString(EXTRA_MY_REPLY_ID);
                // An empty id leaves both the adapter and the cache untouched.
                if (!ExIs.getInstance().isEmpty(id)) {
                    myReplyAdapter.removeReply(id);
                    // The cache group key is read from the same parameter map that the list
                    // request uses, so the dropped group is the one the list is cached under and
                    // the next load goes to the server.
                    ExCacheLru.getInstance(mContext).removeByGroupKey((onInitNet(WHAT_GET_MY_REPLY_LIST).get("cacheGroupKey")));
                    myReplyAdapter.notifyDataSetChanged();
                }
                break;
            case WHAT_MESSAGE_MY_REPLY_ADD:
                Bundle bundleAdd = (Bundle) msg.obj;
                if (bundleAdd == null || myReplyAdapter == null) {
                    return;
                }
                NetQuestion question = bundleAdd.getParcelable(EXTRA_MY_REPLY_ID);
                NetMyReplyItem item = new NetMyReplyItem();
                item.question = question;
                item.reply = question.myReply;
                // addNew returns the position where the item was placed; after the notify, the
                // list scrolls there so the new reply is visible.
                int index = myReplyAdapter.addNew(item);
                myReplyAdapter.notifyDataSetChanged();
                mLvMyReplyContent.getRefreshableView().setSelection(index);
                break;
        }
    }


    @Override
    protected int exInitLayout() {
        return R.layout.fragment_my_reply;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);

    }

    @Override
    protected void exInitView(View v) {
        // BOTH enables pull-down, which reloads from mTs 0, and pull-up, which loads the page
        // after the current mTs.
        mLvMyReplyContent.setMode(PullToRefreshBase.Mode.BOTH);
        mLvMyReplyContent.setOnRefreshListener(this);
        mLvMyReplyContent.getRefreshableView().setHeaderDividersEnabled(false);
    }

    @Override
    protected void exInitAfter() {
        mTs = 0;//初始化要取的时间戳
        mIsPage = true;//加载更多日期不能为空的标志
        mIsRefresh = true;
        // Shows the loading placeholder before the first request; setRefresh only changes the list
        // while there are no rows.
        setRefresh(true, false, false);
        getMyReplyQuestions(false);

    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;
        switch (what) {
            case WHAT_GET_MY_REPLY_LIST:
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "my_reply_list");
                break;
            case WHAT_GET_DELETE_REPLY:
            case WHAT_GET_DELETE_ACTIVITY_REPLY:
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String netResult, boolean isCache, String isCommonData) {
        ExLog.getInstance().e(TAG + " ====> result:{" + netResult + "}/what:{" + what + "}");
        // An empty body is handled like a failure: the spinner stops and, if there are no rows,
        // the error state is shown.
        if (ExIs.getInstance().isEmpty(netResult)) {
            stopRefreshing();
            setRefresh(false, true, false);

        } else {
            RequestResult net = ExConvert.getInstance().getString2Cls(netResult, RequestResult.class);
            // Only status 1 counts as success; otherwise the server message is shown as a toast
            // and an empty list switches to the error state.
            if (net == null || net.result.status != 1) {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
                stopRefreshing();
                setRefresh(false, true, false);
            } else {
                switch (what) {
                    case WHAT_GET_MY_REPLY_LIST:
                        stopRefreshing();
                        // net.data is encoded back to JSON with Gson and then parsed into
                        // NetMyReplyList.
                        String json = new Gson().toJson(net.data);
                        myReplyList = ExConvert.getInstance().getString2Cls(json, NetMyReplyList.class);
                        if (myReplyList != null) {
                            // isCommonData carries the page key of the request, which
                            // loadMyCollectionList uses to match cache results with network
                            // results.
                            loadMyCollectionList(myReplyList.list, myReplyList.ts, isCache, isCommonData);
                        }
                        break;
                    case WHAT_GET_DELETE_REPLY:
                    case WHAT_GET_DELETE_ACTIVITY_REPLY:
                        String json2 = new Gson().toJson(net.data);
                        NetNoData netDelect = ExConvert.getInstance().getString2Cls(json2, NetNoData.class);
                        if (netDelect != null) {
                            // The delete response carries the question's new reply count as a
                            // string, which is broadcast to FragmentQuestionSub together with
                            // objId.
                            String commentNumStr = netDelect.replyCountStr;
                            FragmentQuestionSub.sendBroadcastOfComment(mActivity, objId, commentNumStr);
                        }
                        myReplyAdapter.remove(objId);
                        // Clears the cached reply list so that the next load does not bring the
                        // deleted reply back.
                        ExCacheLru.getInstance(mContext).removeByGroupKey((onInitNet(WHAT_GET_MY_REPLY_LIST).get("cacheGroupKey")));
                        SSToastUtil.getInstance().showGreenOnTop(mActivity, getString(R.string.my_post_delete_success));
                        myReplyAdapter.notifyDataSetChanged();
                        // Example: after the last reply is deleted getCount() is 0, so the empty
                        // placeholder replaces the list.
                        if (myReplyAdapter == null || myReplyAdapter.getCount() == 0) {
                            setRefresh(false, false, true);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onError(int what, int e, String message, String isCommonData) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + e + "}/mesaage{" + message + "}/what{" + what + "}");
        // setRefresh only swaps the adapter when there are no rows, so a failed page load keeps
        // the rows already on screen and only shows the toast.
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
        stopRefreshing();
        setRefresh(false, true, false);
    }


    @Override
    public String[] onInitReceive() {
        return new String[]{
                ACTION_MY_REPLY_DELETE,
                ACTION_MY_REPLY_ADD,
        };
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        // Both actions are handed to mHandler instead of being handled here, so all adapter
        // changes happen in exMessage; broadcasts without extras are ignored.
        if (action.equals(ACTION_MY_REPLY_DELETE) && bundle != null) {
            Message msgDeleteReply = mHandler.obtainMessage();
            msgDeleteReply.what = WHAT_MESSAGE_MY_REPLY_DELETE;
            msgDeleteReply.obj = bundle;
            mHandler.sendMessage(msgDeleteReply);
        } else if (action.equals(ACTION_MY_REPLY_ADD) && bundle != null) {
            Message msgAddQuestion = mHandler.obtainMessage();
            msgAddQuestion.what = WHAT_MESSAGE_MY_REPLY_ADD;
            msgAddQuestion.obj = bundle;
            mHandler.sendMessage(msgAddQuestion);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets all paging state to the first page: cursor 0, page key 0, and mIsRefresh, so the
        // result replaces the adapter instead of being merged into it.
        mIsRefresh = true;
        mTs = 0;
        mCachePageNum = 0;
        mIsPage = true;
        getMyReplyQuestions(mTs,true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after the current mTs; mIsPage lets that result move the cursor
        // forward.
        mIsPage = true;
        getMyReplyQuestions(true);
    }

    /**
     * 刷新我的回复
     *
     * @param list 回复列表
     * @param ts 下一页的时间戳
     * @param isCache 是否为缓存数据
     * @param isCommonData 缓存页号
     */
    private void loadMyCollectionList(List<NetMyReplyItem> list, long ts, boolean isCache, String isCommonData) {
        // A null list shows the empty state, which setRefresh only draws when there are no rows.
        if (list == null) {
            setRefresh(false, false, true);
        } else if (list.size() == 0) {
            // First page empty (mTs 0): show the empty state and allow pull-down only. A later
            // empty page adds the no-more footer, but only for a network result, so an empty cache
            // hit cannot end paging.
            if (mTs == 0) {
                setRefresh(false, false, true);
                mLvMyReplyContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            if (mTs > 0 && !isCache) {
                setNoMore(mLvMyReplyContent.getRefreshableView());
                mLvMyReplyContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {

            // Example: a cache result with page key "1" while mCachePageNum is 0 is dropped.
            // Cached rows for the current page are stored so the network reply can replace them.
            if (isCache && !isCommonData.equals("" + mCachePageNum)) {
                return;
            }

            if (isCache) {
                mCachePageMap.put(isCommonData, list);
            }

            // Any non-empty page removes the no-more footer and turns pull-up back on.
            removeNoMore(mLvMyReplyContent.getRefreshableView());
            mLvMyReplyContent.setMode(PullToRefreshBase.Mode.BOTH);

            // Merge path: cache rows go through setData(list), and network rows go through
            // setData(cachedRows, list), where cachedRows is the earlier cache hit for the same
            // page key, or null if there was none.
            if (myReplyAdapter != null && !mIsRefresh) {
                if (isCache) {
                    myReplyAdapter.setData(list);
                } else {
                    List<NetMyReplyItem> removeList = mCachePageMap.get(isCommonData);
                    myReplyAdapter.setData(removeList, list);
                    mCachePageMap.remove(isCommonData);
                }
                myReplyAdapter.notifyDataSetChanged();
            } else {
                // First load or pull-down: the new adapter replaces whatever adapter was set,
                // including the EmptyAdapter, and clearing mIsRefresh makes later pages merge.
                myReplyAdapter = new MyReplyAdapter(mActivity, list);
                mLvMyReplyContent.setAdapter(myReplyAdapter);
                mIsRefresh = false;
            }
            // Set on every non-empty load, so a newly built adapter also sends delete and avatar
            // clicks to onClick.
            myReplyAdapter.setClickListener(this);

            // Example: the first request with mTs 0 returns ts T, so mTs becomes T and mIsPage
            // becomes false; a second result for that page does not change the cursor, and the
            // next pull-up asks for the page after T.
            if (mIsPage) {
                mTs = ts;
                mIsPage = false;
            }
        }
    }


    /**
     * Scrolls to the top, but only when rows exist, before starting the pull-down refresh.
     */
    private void startRefreshing() {
        if (mLvMyReplyContent.getChildCount() > 0) {
            mLvMyReplyContent.getRefreshableView().setSelection(0);
        }
        mLvMyReplyContent.setAutoRefreshing();
    }

    private void stopRefreshing() {
        mLvMyReplyContent.onRefreshComplete();
    }

    /**
     * Fills the question id, the reply id and the user's token into the URL template; the result
     * returns to onSuccess as WHAT_GET_DELETE_REPLY.
     */
    private void deleteReply(String questionId, String replyId) {
        requestDelete(SSUserNet.getInstance().deleteReply(
                "Questions/deleteReply/<questionId>/<replyId>/<token>/",
                questionId,
                replyId,
                SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_DELETE_REPLY, true);
    }

    /**
     * Same shape as deleteReply but with an activity id in the path; onSuccess handles its result
     * in the same delete branch.
     */
    private void deleteActivityReply(String activityId, String replyId) {
        requestDelete(SSUserNet.getInstance().deleteActivityReply(
                "activity/deleteActivityReply/<activityId>/<replyId>/<token>/",
                activityId,
                replyId,
                SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_DELETE_REPLY, true);
    }

    /**
     * Uses the current cursor mTs and mCachePageNum as the page key, so pull-up continues from the
     * last page loaded.
     */
    private void getMyReplyQuestions(boolean isRefresh) {
        String url=adoptOnly?"mutualAid/myAdoptReply/list/<ts>/<token>/" :"mutualAid/myReply/list/<ts>/<token>/";
        requestGet(SSUserNet.getInstance().getMyReplyQuestions(
                url,
                mTs,
                SSApplication.getInstance().getAdminUser().token), WHAT_GET_MY_REPLY_LIST, isRefresh, "" + mCachePageNum);

    }

    /**
     * Same request with an explicit cursor; pull-down calls it with 0.
     */
    private void getMyReplyQuestions(long ts, boolean isRefresh) {
        String url=adoptOnly?"mutualAid/myAdoptReply/list/<ts>/<token>/" :"mutualAid/myReply/list/<ts>/<token>/";
        requestGet(SSUserNet.getInstance().getMyReplyQuestions(
                url,
                ts,
                SSApplication.getInstance().getAdminUser().token), WHAT_GET_MY_REPLY_LIST, isRefresh, "" + mCachePageNum);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmu_my_reply_tv_delete:
                // Each row keeps its NetMyReplyItem in the view tag. The delete only runs on the
                // right dialog button, and objId is stored before the request because onSuccess
                // needs it.
                final NetMyReplyItem item = (NetMyReplyItem) v.getTag();
                SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity, R.string.my_post_delete_ok, new SSDialogCallback() {
                    @Override
                    public void onClick(int which, Object args) {
                        if (which == SSDialogCallback.DIALOG_RIGHT) {
                            objId = item.question.objId;
                            String replyId = item.reply.objId;
                            deleteReply(objId, replyId);

                        }
                    }
                });
                break;
            case R.id.fmu_my_reply_ll_icon:
                NetMyReplyItem item2 = (NetMyReplyItem) v.getTag();
                // The avatar opens the profile of the question's author, together with the
                // community taken from the user's reply.
                PersonInformationActivity.start(mActivity, item2.question.createdBy.objId, "", item2.question.createdBy.userType, item2.reply.community);
                break;
        }
    }

    /**
     * Acts only when there are no rows, so loading, error and empty states never hide real
     * replies. An error disables both pulls, and a tap on the placeholder retries through
     * onPullDownToRefresh. The EmptyAdapter is built once and reused, but it is set on the list
     * every time because the reply adapter may have replaced it.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        if (myReplyAdapter == null || myReplyAdapter.getCount() <= 0) {

            if (isError) {
                mLvMyReplyContent.setMode(PullToRefreshBase.Mode.DISABLED);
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
                        onPullDownToRefresh(mLvMyReplyContent);
                    }
                });
                mLvMyReplyContent.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(empty);
                mEmptyAdapter.notifyDataSetChanged();
                mLvMyReplyContent.setAdapter(mEmptyAdapter);
            }
        }
    }

    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removing before adding keeps at most one copy of the footer on the list.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }

    /**
     * Read on every list request, so it changes the next load; call it before the first load to
     * show adopted replies from the start.
     */
    public void setAdoptOnly(boolean adoptOnly) {
        this.adoptOnly = adoptOnly;
    }
}

/*
 * Shows the signed-in user's system notices as a paged, pull-to-refresh list, and lets the user
 * open, mark as read, mark all as read or delete them. Each request is sent through requestGet
 * with a WHAT_MSG_* code, and onInitNet, onSuccess and onError branch on that same code. The list
 * request also passes its page number as a string, which comes back in onSuccess as userDef and
 * tells loadNoticeList where to merge the rows. Single-row actions record their row in readIndex
 * or deleteIndex before the request goes out, so the reply can find that row. Every successful
 * change drops the cached list group, and SSNoticeUtil's unread count is kept in step with each
 * change.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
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
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.SystemNoticeAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMessageNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSystemNotice;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSystemNoticeList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ParticipantListActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MyCouponActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemNoticeActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView> {

    public static final String TAG = SystemNoticeActivity.class.getSimpleName();
    /**
     * Broadcast action for new notices, built by appending "new_notice" to TAG;
     * sendBroadcastNewNotice sends it with an empty bundle, while this activity subscribes to no
     * actions (onInitReceive returns an empty array).
     */
    public static final String ACTION_RECEIVE_NEW_NOTICE = TAG
            + "new_notice";

    /**
     * Request codes shared by the request methods, onInitNet, onSuccess and onError; a new request
     * type needs a code here and a case in each of those switches.
     */
    private static final int WHAT_MSG_GET_NOTICE_LIST = 1;
    private static final int WHAT_MSG_READ_NOTICE = 2;
    private static final int WHAT_MSG_READ_ALL_NOTICE = 3;
    private static final int WHAT_MSG_DELETE_NOTICE = 4;

    public static void start(Activity from) {
        ExActivity.getInstance(from).start(SystemNoticeActivity.class, null);
    }

    public static void sendBroadcastNewNotice(Context context) {
        Bundle bundle = new Bundle();

        ExAndroid.getInstance(context).sendBroadcast(ACTION_RECEIVE_NEW_NOTICE,
                bundle);
    }

    @ViewInject(R.id.an_lv_listview)
    private PullToRefreshListView mContentView;
    @ViewInject(R.id.an_ll_title_bar)
    private SSTittleBar mTitle;

    private SystemNoticeAdapter mAdapter;

    /**
     * Flat list the adapter is built on; every change to it here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<NetSystemNotice> mMessageList = new ArrayList<>();
    /**
     * Holds the rows last merged for each page number from 1 up; page 0 is never stored, because a
     * page-0 load clears this map and rebuilds the whole list.
     */
    private SparseArray<List<NetSystemNotice>> mMessagePages = new SparseArray<List<NetSystemNotice>>();
    /**
     * Page last requested: pull-down resets it to 0, pull-up adds one before the request, and a
     * failed list request takes one back off.
     */
    private int mPageNo = 0;

    /**
     * Row indexes into mMessageList for the pending read and delete requests; -1 means none yet,
     * and the success handlers check both bounds before use.
     */
    private int readIndex = -1;
    private int deleteIndex = -1;

    private SSNoMoreLayout mVNoMore;
    private SSRefreshLayout mSflRefresh;

    @Override
    protected int exInitLayout() {
        return R.layout.activity_notice;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        // The title bar's extra button reads "read all" and opens the confirmation dialog that
        // starts the mark-all-read request.
        mTitle.setTitle(R.string.system_notice, true);
        mTitle.getBack();
        mTitle.getExt().setText(getString(R.string.read_all));
        mTitle.getExt().setTextColor(getResources().getColor(R.color.ss_999999));
        mTitle.getExt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReadAllDialog();
            }
        });

        mAdapter = new SystemNoticeAdapter(this, mMessageList);
        mContentView.setAdapter(mAdapter);
        // Only pull-down is enabled at first; loadNoticeList turns on pull-up paging once page 0
        // comes back non-empty.
        mContentView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mContentView.setOnRefreshListener(this);
        mContentView.setOnItemClickListener(mItemClickListener);
        mContentView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the list position down by one, as the item click listener does;
                // showDeleteDialog rejects the -1 this gives for position 0 and any index past the
                // rows.
                showDeleteDialog(position - 1);
                return true;
            }
        });

        mSflRefresh = new SSRefreshLayout(this);
        // The refresh layout is the list's empty view, so its loading, error and empty states show
        // only while the adapter has no rows; it starts in the loading state.
        mContentView.setEmptyView(mSflRefresh);
        setRefresh(true, false, false);
    }

    @Override
    protected void exInitAfter() {
        // When the shared preference flag "system_notice_changed" is set, the cached list group is
        // dropped first, so the cache-allowed load below fetches fresh data.
        if (ExPerference.getInstance(this).getBoolean("system_notice_changed")) {
            ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
        }
        getNoticeList(true);
    }

    private void getNoticeList(boolean isTimeCache) {
        // Fills the page number and user token into the path template; the page number is also
        // passed as the last argument and returns as userDef. Pull-down passes false for
        // isTimeCache, while the first load and pull-up pass true.
        requestGet(SSMessageNet.getInstance().getActionNoticeList("Systems/getOperateMessage/<pageNo>/<token>/",
                String.valueOf(mPageNo), SSApplication.getInstance().getAdminUser().token), WHAT_MSG_GET_NOTICE_LIST, false, isTimeCache, String.valueOf(mPageNo));
    }

    private void setNoticeAsRead(String messageId) {
        // Unlike the list request, the three action requests pass true in the third argument and
        // carry no userDef.
        requestGet(SSMessageNet.getInstance().getActionReadSystemNotice("Systems/setOperateMessageAsRead/<messageId>/notice/<token>/",
                messageId, SSApplication.getInstance().getAdminUser().token), WHAT_MSG_READ_NOTICE, true);
    }

    private void setAllNoticeAsRead() {
        requestGet(SSMessageNet.getInstance().getActionCommon("Systems/emptyUnReadOperateMessage/<token>/",
                SSApplication.getInstance().getAdminUser().token), WHAT_MSG_READ_ALL_NOTICE, true);
    }

    private void deleteNotice(String objId) {
        requestGet(SSMessageNet.getInstance().getActionDeleteNotice("Systems/deleteOperateMessage/<objId>/<token>/",
                objId, SSApplication.getInstance().getAdminUser().token), WHAT_MSG_DELETE_NOTICE, true);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_MSG_GET_NOTICE_LIST:
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "system_notice_list");
                break;
            case WHAT_MSG_READ_NOTICE:
            case WHAT_MSG_READ_ALL_NOTICE:
            case WHAT_MSG_DELETE_NOTICE:
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        // Every raw response is logged at error level with its request code.
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        // An empty body returns straight away, so neither the pull spinner nor the progress dialog
        // is closed for it.
        if (ExIs.getInstance().isEmpty(result))
            return;

        RequestResult<?> net = ExConvert.getInstance().getString2Cls(
                result, RequestResult.class);

        // Only status 1 counts as success. On failure the server message is toasted if there is
        // one, then the list request stops its pull spinner and the action requests close their
        // progress dialog.
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
            }
            if (what == WHAT_MSG_GET_NOTICE_LIST) {
                mContentView.onRefreshComplete();
            } else {
                dissmisCustomDialog();
            }
            return;
        }

        switch (what) {
            case WHAT_MSG_GET_NOTICE_LIST:
                // net.data is parsed without a type, so it is turned back into JSON with Gson and
                // parsed again as NetSystemNoticeList.
                NetSystemNoticeList nmDatas = ExConvert.getInstance().getString2Cls(
                        new Gson().toJson(net.data), NetSystemNoticeList.class);
                if (nmDatas != null) {
                    // The server's unread count replaces the local one on every list load, cached
                    // or fresh.
                    SSNoticeUtil.getInstance().setSystemUnreadNum(nmDatas.unReadNum);
                    // userDef becomes the page number again; text that is not a number gives -1,
                    // which loadNoticeList ignores.
                    loadNoticeList(nmDatas.messages, string2Int(userDef), isCache);
                } else {
                    // The error state and locked pulling are shown only when the first page failed
                    // with nothing on screen; later pages keep the rows already shown and just
                    // toast.
                    if (mPageNo == 0 && ExIs.getInstance().isEmpty(mMessageList)) {
                        setRefresh(false, true, false);
                        setListMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    showHttpErrorToast();
                    mContentView.onRefreshComplete();
                }
                break;
            case WHAT_MSG_READ_NOTICE:
                // The row may have moved or gone since the click, because deletes and reloads
                // change mMessageList, so the index is checked against the current size.
                if (readIndex >= 0 && mMessageList.size() > readIndex) {
                    NetSystemNotice readNotice = mMessageList.get(readIndex);
                    if (!StringUtils.isBlank(readNotice.messageId)) {
                        // The same messageId can appear more than once across pages, so every copy
                        // is marked read, and readOneSystemNotice runs once for each copy that was
                        // still unread.
                        for (NetSystemNotice notice : mMessageList) {
                            if (readNotice.messageId.equals(notice.messageId) && !notice.readFlag) {
                                notice.readFlag = true;
                                SSNoticeUtil.getInstance().readOneSystemNotice();
                            }
                        }
                        mAdapter.notifyDataSetChanged();

                        // Drops the cached list so a later cache-allowed load does not bring back
                        // the old unread flags.
                        ExCacheLru.getInstance(mContext).
                                removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
                    }
                }
                break;
            case WHAT_MSG_READ_ALL_NOTICE:
                // Read-all is applied to every local row, and the unread count is set to zero
                // without another fetch.
                for (NetSystemNotice notice : mMessageList) {
                    notice.readFlag = true;
                }
                SSNoticeUtil.getInstance().setSystemUnreadNum(0);
                mAdapter.notifyDataSetChanged();

                SSToastUtil.getInstance().showGreenOnTop(this, R.string.read_all_success);
                dissmisCustomDialog();

                ExCacheLru.getInstance(mContext).
                        removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
                break;
            case WHAT_MSG_DELETE_NOTICE:
                if (deleteIndex >= 0 && mMessageList.size() > deleteIndex) {
                    // Deleting an unread row also lowers the unread count through
                    // readOneSystemNotice.
                    if (!mMessageList.get(deleteIndex).readFlag) {
                        SSNoticeUtil.getInstance().readOneSystemNotice();
                    }
                    // Removes by int index, so the row at deleteIndex is removed, not a matching
                    // object.
                    mMessageList.remove(deleteIndex);
                    mAdapter.notifyDataSetChanged();

                    SSToastUtil.getInstance().showGreenOnTop(this, R.string.delete_success);
                    dissmisCustomDialog();

                    ExCacheLru.getInstance(mContext).
                            removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
                } else {
                    dissmisCustomDialog();
                }
                break;
        }
    }

    /**
     * Returns -1 when the text is not a whole number; Integer.valueOf also throws
     * NumberFormatException for null, so null gives -1 too.
     */
    private int string2Int(String string) {
        int value = -1;
        try {
            value = Integer.valueOf(string);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    private void loadNoticeList(List<NetSystemNotice> messageList, int pageNo, boolean isCache) {
        List<NetSystemNotice> cache = mMessagePages.get(pageNo);
        // A cached reply for a page already stored is skipped, so the cache cannot overwrite
        // fresher rows; a fresh reply, or the first cached one for a page, gets through.
        if (pageNo >= 0 && !(isCache && cache != null && !cache.isEmpty())) {
            // Page 0 replaces everything: rows, stored pages and the no-more footer. Pull-up is
            // enabled only when the page has rows, and pulling is locked when it is empty.
            if (pageNo == 0) {
                mMessageList.clear();
                mMessagePages.clear();
                mMessageList.addAll(messageList);

                removeNoMore(mContentView.getRefreshableView());

                if (ExIs.getInstance().isEmpty(messageList)) {
                    setListMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    setListMode(PullToRefreshBase.Mode.BOTH);
                }
            } else {
                ListView listView = mContentView.getRefreshableView();
                // A later page is merged if it has rows, or if the visible span covers the
                // adapter's whole count; an empty page otherwise adds the no-more footer and turns
                // pull-up off.
                if (!ExIs.getInstance().isEmpty(messageList) || (listView.getLastVisiblePosition() - listView
                        .getFirstVisiblePosition() == mAdapter.getCount() - 1)) {
                    // replace an earlier copy of this page in place, if one is already shown
                    int index = -1;
                    if (cache != null && !cache.isEmpty()) {
                        // Finds where the earlier copy of this page starts by the first stored row
                        // still in the list, using indexOf and so NetSystemNotice's equals.
                        // Example: list [a,b,c,d] with page 2 stored as [c,d] gives index 2;
                        // removing [c,d] and inserting the new [c',d'] at 2 gives [a,b,c',d'].
                        for (NetSystemNotice notice : cache) {
                            index = mMessageList.indexOf(notice);
                            if (index >= 0)
                                break;
                        }
                    }
                    mMessagePages.put(pageNo, messageList);

                    if (index >= 0) {
                        mMessageList.removeAll(cache);
                        mMessageList.addAll(index, messageList);
                    } else {
                        // With no earlier copy shown, the page is appended at the end.
                        mMessageList.addAll(messageList);
                    }
                } else {
                    setNoMore(mContentView.getRefreshableView());
                    setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
            // Clears the loading and error states; the empty state shows only when no rows remain,
            // since the layout is the list's empty view.
            setRefresh(false, false, true);
            mAdapter.notifyDataSetChanged();
            mContentView.onRefreshComplete();
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        switch (what) {
            case WHAT_MSG_GET_NOTICE_LIST:
                if (mPageNo == 0 && ExIs.getInstance().isEmpty(mMessageList)) {
                    setRefresh(false, true, false);
                    setListMode(PullToRefreshBase.Mode.DISABLED);
                }

                showHttpErrorToast();
                mContentView.onRefreshComplete();
                // Takes the page number back one so the next pull-up asks for the same page again;
                // page 0 stays at 0.
                if (mPageNo > 0) {
                    mPageNo -= 1;
                }
                break;
            case WHAT_MSG_READ_ALL_NOTICE:
                showHttpErrorToast();
                dissmisCustomDialog();
                break;
            case WHAT_MSG_DELETE_NOTICE:
                showHttpErrorToast();
                dissmisCustomDialog();
                break;
        }
    }

    private void setListMode(final PullToRefreshBase.Mode mode) {
        // The mode change runs 50 ms later, after the current message on the calling thread's
        // looper, so calls made in one pass apply in the order they were posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mContentView.setMode(mode);
            }
        }, 50);
    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads page 0 with isTimeCache false, removes the no-more footer and shows
        // loading. Pull-up stays off until loadNoticeList turns it back on.
        mPageNo = 0;
        getNoticeList(false);

        removeNoMore(mContentView.getRefreshableView());
        setRefresh(true, false, false);
        setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page number is raised before the request is sent; onError lowers it again if the
        // request fails.
        mPageNo += 1;
        getNoticeList(true);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are one position further down than their index in mMessageList, so the position
            // is shifted down by one before use.
            position = position - 1;
            if (mMessageList.size() > position) {
                readIndex = position;
                NetSystemNotice message = mMessageList.get(position);

                // The read request is sent and the target screen opened at the same time; the row
                // is marked read only when the request succeeds.
                setNoticeAsRead(message.messageId);

                // openType selects the screen. Type 3 opens the notice url with giftActivityObjId
                // and userObjId query parameters; type 8 opens coupons only with the "authBenefit"
                // permission, and otherwise goes to the verification flow. Other types only send
                // the read request.
                switch (message.openType) {
                    case 1:
                        DetailPublicQuestionActivity.start(SystemNoticeActivity.this, "", message.messageId, "302");
                        break;
                    case 2:
                        DetailNoticeActivity.start(mActivity, message.messageId, "302");
                        break;
                    case 3:
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("giftActivityObjId", message.messageId);
                        params.put("userObjId", SSApplication.getInstance().getAdminUser().token);

                        String url = ExString.getInstance().getGenerateUrl(message.url, params);
                        WebActivity.start(mActivity, url, WebActivity.TYPE_URL, "302");
                        break;
                    case 4:
                        DetailSpecialActivity.start(SystemNoticeActivity.this, message.messageId, message.url, "302");
                        break;
                    case 5:
                        ParticipantListActivity.start(SystemNoticeActivity.this, message.messageId, message.createdBy);
                        break;
                    case 6:
                        DetailActivityQuestionActivity.start(SystemNoticeActivity.this, getString(R.string.layout_home_question_flag_activity), message.messageId, "302");
                        break;
                    case 8:
                        if (SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authBenefit")) {
                            MyCouponActivity.start(SystemNoticeActivity.this);
                        } else {
                            SSAuthValidateUtil.getInstance().startActivityV(SystemNoticeActivity.this);
                        }
                        break;
                }
            }
        }
    };

    private void showDeleteDialog(final int position) {
        // long presses on the footer view do not map to a notice
        if (position < 0 || position >= mMessageList.size()) {
            return;
        }
        // Confirming checks the network first, so no progress dialog or request starts while
        // offline; deleteIndex is set before deleteNotice so the reply removes the right row.
        SSGenerateDialog.getInstance().showOperationByOkCancel(this, R.string.sure_delete, new SSDialogCallback() {
            @Override
            public void onClick(int code, Object obj) {
                if (code == SSDialogCallback.DIALOG_RIGHT) {
                    if (!HttpUtil.isNetworkAvailable(SystemNoticeActivity.this)) {
                        SSToastUtil.getInstance().showBlackOnTop(SystemNoticeActivity.this, R.string.delete_fail);
                    } else {
                        showCustomDialog();
                        deleteIndex = position;

                        deleteNotice(mMessageList.get(position).objId);
                    }
                }
            }
        });
    }

    private void showReadAllDialog() {
        // The mark-all-read request starts only when the user picks the right-hand button.
        SSGenerateDialog.getInstance().showOperationByOkCancel(this, R.string.sure_read_all, new SSDialogCallback() {
            @Override
            public void onClick(int code, Object obj) {
                if (code == SSDialogCallback.DIALOG_RIGHT) {
                    showCustomDialog();
                    setAllNoticeAsRead();
                }
            }
        });
    }

    void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
    }

    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // Each call sets all three state flags together and binds the error view's click to a
        // fresh pull-down refresh.
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isEmpty);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(mContentView);
            }
        });
    }

    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // The footer is removed before it is added, so repeated calls leave only one no-more
        // footer; the view is created on first use.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        // The field is nulled after removal, so the next setNoMore creates a new footer view.
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }
}

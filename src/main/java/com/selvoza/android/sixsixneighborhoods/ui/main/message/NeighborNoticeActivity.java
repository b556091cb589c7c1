/*
 * Shows the signed-in user's neighbor notices as a paged pull-to-refresh list and lets the user
 * open, mark read, mark all read or delete them. Each request goes through requestGet with one of
 * the WHAT_MSG codes. onInitNet supplies its parameters, and onSuccess or onError dispatches on
 * the same code. List pages come back carrying their page number as user data, and loadNoticeList
 * merges them into mMessageList, which backs the adapter. The tap and long-press handlers store
 * readIndex and deleteIndex before a request, and the success branch reads that row back. After
 * each successful change, the cached list group is dropped so the next load does not reuse old
 * data.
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
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.NeighborNoticeAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMessageNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNeighborNotice;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNeighborNoticeList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ParticipantListActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.want.IWantResultActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 邻居消息通知
 */
public class NeighborNoticeActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Used as a log prefix and as the stem of the broadcast action below.
     */
    public static final String TAG = NeighborNoticeActivity.class.getSimpleName();
    /**
     * sendBroadcastNewNotice sends this action, but onInitReceive here returns an empty array, so
     * it is not among the actions this activity returns.
     */
    public static final String ACTION_RECEIVE_NEW_NOTICE = TAG + "new_notice";
    /**
     * Request codes: each is passed to requestGet and matched again in onInitNet, onSuccess and
     * onError.
     */
    private static final int WHAT_MSG_GET_NOTICE_LIST = 1;
    private static final int WHAT_MSG_READ_NOTICE = 2;
    private static final int WHAT_MSG_READ_ALL_NOTICE = 3;
    private static final int WHAT_MSG_DELETE_NOTICE = 4;
    @ViewInject(R.id.an_ll_title_bar)
    private SSTittleBar mTitle;
    @ViewInject(R.id.an_lv_listview)
    private PullToRefreshListView mContentView;
    private SSRefreshLayout mSflRefresh;
    private NeighborNoticeAdapter mAdapter;
    /**
     * Flat list of all loaded rows in display order; ListView positions are one higher because of
     * the pull-to-refresh header row.
     */
    private ArrayList<NetNeighborNotice> mMessageList = new ArrayList<>();
    /**
     * Last received rows per page number, for pages above 0 only, so a page that is fetched again
     * replaces its old rows in place instead of being appended twice.
     */
    private SparseArray<List<NetNeighborNotice>> mMessagePages = new SparseArray<>();
    private SSNoMoreLayout mVNoMore;
    /**
     * Zero-based page to request; pull-up raises it, pull-down resets it to 0, and a failed load
     * of the current page lowers it again.
     */
    private int mPageNo = 0;
    /**
     * Row index stored before a read or delete request; -1 means none, and onSuccess checks it
     * against the list size because the list may change while the request runs.
     */
    private int readIndex = -1;
    private int deleteIndex = -1;

    public static void start(Activity pActivity) {
        ExActivity.getInstance(pActivity).start(NeighborNoticeActivity.class, null);
    }

    /**
     * Sends the action with an empty bundle; no notice data travels with it.
     */
    public static void sendBroadcastNewNotice(Context pContext) {
        Bundle bunle = new Bundle();
        ExAndroid.getInstance(pContext).sendBroadcast(ACTION_RECEIVE_NEW_NOTICE, bunle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_notice;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity as the network and receive callback, so the request methods
        // below report back to onInitNet, onSuccess and onError.
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        mTitle.setTitle(R.string.neighbor_notice, true);
        mTitle.getBack();
        mTitle.getExt().setText(getString(R.string.read_all));
        mTitle.getExt().setTextColor(getResources().getColor(R.color.ss_999999));
        mTitle.getExt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReadAllDialog();
            }
        });
        // Built over mMessageList, so every change to the list below is followed by
        // notifyDataSetChanged.
        mAdapter = new NeighborNoticeAdapter(this, mMessageList);
        mContentView.setAdapter(mAdapter);
        // Starts with pull-down only; pull-up is enabled by loadNoticeList once page 0 brings
        // rows.
        mContentView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mContentView.setOnRefreshListener(this);
        mContentView.setOnItemClickListener(mItemClickListener);
        mContentView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // header and "no more" footer rows have no notice behind them
                if (position - 1 >= 0 && position - 1 < mMessageList.size()) {
                    showDeleteDialog(position - 1);
                }
                return true;
            }
        });
        // Empty view shown in its loading state until the first response switches it to error or
        // empty.
        mSflRefresh = new SSRefreshLayout(this);
        mContentView.setEmptyView(mSflRefresh);
        setRefresh(true, false, false);
    }

    @Override
    protected void exInitAfter() {
        // When the stored neighbor_notice_changed flag is set, the cached list group is removed
        // before the first load, so that load does not reuse cached rows.
        if (ExPerference.getInstance(this).getBoolean("neighbor_notice_changed")) {
            ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
        }
        // First load allows the time-based cache.
        getNoticeList(true);
    }

    private void getNoticeList(boolean pIsTimeCache) {
        // The page number is sent both in the path and as user data; it comes back as pUserDef, so
        // a response is tied to the page it asked for even if mPageNo changed meanwhile.
        requestGet(SSMessageNet.getInstance().getActionNoticeList("Systems/getMyMessageList/<pageNo>/<token>/", String.valueOf(mPageNo), SSApplication.getInstance().getAdminUser().token), WHAT_MSG_GET_NOTICE_LIST, false, pIsTimeCache, String.valueOf(mPageNo));
    }

    private void setNoticeAsRead(String pQuestionId) {
        // Marks read by content id, not notice id; onSuccess then marks every row with that
        // content id.
        requestGet(SSMessageNet.getInstance().getActionReadNeiborNotice("Systems/setMessageAsRead/<questionId>/<token>/", pQuestionId, SSApplication.getInstance().getAdminUser().token), WHAT_MSG_READ_NOTICE, true);
    }

    private void setAllNoticeAsRead() {
        requestGet(SSMessageNet.getInstance().getActionCommon("Systems/emptyUnReadMessage/<token>/", SSApplication.getInstance().getAdminUser().token), WHAT_MSG_READ_ALL_NOTICE, true);
    }

    private void deleteNotice(String pObjId) {
        requestGet(SSMessageNet.getInstance().getActionDeleteNotice("Systems/deleteReplyMessage/<objId>/<token>/", pObjId, SSApplication.getInstance().getAdminUser().token), WHAT_MSG_DELETE_NOTICE, true);
    }

    /**
     * The list request gets cache parameters under the group name neighbor_notice_list, and its
     * cacheGroupKey entry is also what the success branches use to drop that cache; the three
     * change requests get uncached parameters, and any other code gets null.
     */
    @Override
    public Map<String, String> onInitNet(int pWhat) {
        Map<String, String> params = null;

        switch (pWhat) {
            case WHAT_MSG_GET_NOTICE_LIST:
                params = SSGenerateNet.getInstance().generateParamExtCache(null, "neighbor_notice_list");
                break;
            case WHAT_MSG_READ_NOTICE:
            case WHAT_MSG_READ_ALL_NOTICE:
            case WHAT_MSG_DELETE_NOTICE:
                params = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }

        return params;
    }

    @Override
    public void onSuccess(int pWhat, String pString, boolean pIsCache, String pUserDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + pString + "}/what:{" + pWhat + "}");

        // An empty body changes no state, so a refresh indicator that is running stays as it is.
        if (ExIs.getInstance().isEmpty(pString))
            return;

        // Every response is parsed as the common envelope first; only status 1 counts as success.
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(pString, RequestResult.class);

        if (net == null || net.result.status != 1) {
            if (net == null)
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
            }

            // On failure, the list request shows the error state only when page 0 has nothing on
            // screen, a single read fails silently, and read-all and delete close the progress
            // dialog.
            switch (pWhat) {
                case WHAT_MSG_GET_NOTICE_LIST:
                    if (mPageNo == 0 && ExIs.getInstance().isEmpty(mMessageList)) {
                        setRefresh(false, true, false);
                        setListMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    mContentView.onRefreshComplete();
                    break;
                case WHAT_MSG_READ_ALL_NOTICE:
                case WHAT_MSG_DELETE_NOTICE:
                    dissmisCustomDialog();
                    break;
            }

            return;
        }

        switch (pWhat) {
            case WHAT_MSG_GET_NOTICE_LIST:
                // data in the envelope is untyped, so it is written back to JSON with Gson and
                // parsed again as the list type.
                NetNeighborNoticeList messages = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetNeighborNoticeList.class);

                if (messages != null) {
                    // The server's unread count replaces the shared counter on every successful
                    // list load, cached or not.
                    SSNoticeUtil.getInstance().setNeighborUnreadNum(messages.unReadNum);
                    // pUserDef becomes the page number again; a value that is not a number gives
                    // -1, which loadNoticeList ignores.
                    loadNoticeList(messages.messages, string2Int(pUserDef), pIsCache);
                } else {
                    if (mPageNo == 0 && ExIs.getInstance().isEmpty(mMessageList)) {
                        setRefresh(false, true, false);
                        setListMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    showHttpErrorToast();
                    mContentView.onRefreshComplete();
                }
                break;
            case WHAT_MSG_READ_NOTICE:
                // Stale or unset index: the row may have been removed since the tap.
                if (readIndex < 0 || mMessageList.size() <= readIndex)
                    break;

                NetNeighborNotice readNotice = mMessageList.get(readIndex);

                // Every unread row sharing the tapped content id is flipped, with one counter
                // decrement per flip; for example, three rows for one content with two unread give
                // two calls to readOneNeighborNotice.
                if (!StringUtils.isBlank(readNotice.content.contentId)) {
                    for (NetNeighborNotice message : mMessageList) {
                        if (readNotice.content.contentId.equals(message.content.contentId) && !message.readFlag) {// 修改某一条已读状态
                            message.readFlag = true;
                            SSNoticeUtil.getInstance().readOneNeighborNotice();
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
                }
                break;
            case WHAT_MSG_READ_ALL_NOTICE:
                // Local rows are all flagged without re-fetching, and the unread counter is set to
                // zero to match.
                for (NetNeighborNotice message : mMessageList) { // 假设所有未读都成功了
                    if (!message.readFlag) {
                        message.readFlag = true;
                    }
                }
                SSNoticeUtil.getInstance().setNeighborUnreadNum(0);
                mAdapter.notifyDataSetChanged();
                SSToastUtil.getInstance().showGreenOnTop(this, R.string.read_all_success);
                dissmisCustomDialog();
                ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
                break;
            case WHAT_MSG_DELETE_NOTICE:
                // Index no longer valid, so nothing is removed, but the progress dialog still
                // closes.
                if (deleteIndex < 0 || mMessageList.size() <= deleteIndex) {
                    dissmisCustomDialog();
                    break;
                }

                // Deleting an unread row lowers the unread counter first, while the row can still
                // be read.
                if (!mMessageList.get(deleteIndex).readFlag)
                    SSNoticeUtil.getInstance().readOneNeighborNotice();
                // remove(int) removes by position, so deleteIndex must still point at the
                // confirmed row.
                mMessageList.remove(deleteIndex);
                mAdapter.notifyDataSetChanged();
                SSToastUtil.getInstance().showGreenOnTop(this, R.string.delete_success);
                dissmisCustomDialog();
                ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
                break;
        }

    }

    /**
     * Returns -1 for null or non-numeric text, because Integer.valueOf throws
     * NumberFormatException in both cases.
     */
    private int string2Int(String pInt) {
        int result = -1;
        try {
            result = Integer.valueOf(pInt);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    private void loadNoticeList(List<NetNeighborNotice> pMessageList, int pPageNo, boolean pIsCache) {
        // Merges one page into mMessageList; page 0 replaces everything, and later pages append or
        // replace their earlier rows.
        List<NetNeighborNotice> cacheList = mMessagePages.get(pPageNo);

        // A cached response is skipped when that page already holds rows, so older cached data
        // cannot overwrite a fresher page.
        if (pPageNo < 0 || pIsCache && cacheList != null && cacheList.size() > 0) {
            return;
        }

        // Page 0 is a full reload: the page map is cleared too, and pull-up is enabled only if
        // rows came back.
        if (pPageNo == 0) {
            mMessageList.clear();
            mMessagePages.clear();
            mMessageList.addAll(pMessageList);
            removeNoMore(mContentView.getRefreshableView());
            if (ExIs.getInstance().isEmpty(pMessageList)) {
                setListMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                setListMode(PullToRefreshBase.Mode.BOTH);
            }
        } else {
            ListView listView = mContentView.getRefreshableView();

            // An empty page ends paging unless all rows fit on screen. It adds the "no more"
            // footer and allows only pull-down from then on.
            if (ExIs.getInstance().isEmpty(pMessageList)
                    && listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() != mAdapter.getCount() - 1) {
                setNoMore(mContentView.getRefreshableView());
                setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                int index = -1;

                // Finds where the earlier copy of this page starts by searching the old rows in
                // order and taking the first one still in the list.
                if (cacheList != null && cacheList.size() > 0) {
                    for (NetNeighborNotice message : cacheList) {
                        index = mMessageList.indexOf(message);
                        if (index >= 0)
                            break;
                    }
                }

                mMessagePages.put(pPageNo, pMessageList);

                if (index >= 0) {
                    // Example: the list is A,B,C,D, page 1 was C,D, and the new page 1 is C,D,E;
                    // index is 2, removeAll leaves A,B, and the insert gives A,B,C,D,E.
                    mMessageList.removeAll(cacheList);
                    mMessageList.addAll(index, pMessageList);
                } else {
                    mMessageList.addAll(pMessageList);
                }
            }

        }

        // Switches the empty view to its empty state, which is what remains if no rows were
        // loaded.
        setRefresh(false, false, true);
        mAdapter.notifyDataSetChanged();
        mContentView.onRefreshComplete();
    }

    @Override
    public void onError(int pWhat, int pStatusCode, String pE, String pUserDef) {
        switch (pWhat) {
            case WHAT_MSG_GET_NOTICE_LIST:
                if (mPageNo == 0 && ExIs.getInstance().isEmpty(mMessageList)) {
                    setRefresh(false, true, false);
                    setListMode(PullToRefreshBase.Mode.DISABLED);
                }
                // Rolls back only when the failed page is the current one, so a late failure for
                // an older page does not move the counter.
                if (mPageNo > 0 && string2Int(pUserDef) == mPageNo)
                    mPageNo--;

                showHttpErrorToast();
                mContentView.onRefreshComplete();
                break;
            case WHAT_MSG_READ_NOTICE:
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

    /**
     * The mode change runs 50 ms later on a Handler of the calling thread; calls made in a row
     * apply in the order they were made.
     */
    private void setListMode(final PullToRefreshBase.Mode pMode) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mContentView.setMode(pMode);
            }
        }, 50);
    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent pIntent) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pRefreshView) {
        mPageNo = 0;
        getNoticeList(false);
        removeNoMore(mContentView.getRefreshableView());
        setRefresh(true, false, false);
        setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pRefreshView) {
        // The page number is raised before the request, and onError lowers it again if that page
        // fails.
        mPageNo++;
        getNoticeList(true);
    }

    private void showDeleteDialog(final int pPosition) {
        SSGenerateDialog.getInstance().showOperationByOkCancel(NeighborNoticeActivity.this, R.string.sure_delete, new SSDialogCallback() {
            @Override
            public void onClick(int pCode, Object pObject) {
                // A delete needs network at confirm time; without it the delete-failed toast shows
                // and no request is made.
                if (pCode == SSDialogCallback.DIALOG_RIGHT) {
                    if (!HttpUtil.isNetworkAvailable(NeighborNoticeActivity.this)) {
                        SSToastUtil.getInstance().showBlackOnTop(NeighborNoticeActivity.this, R.string.delete_fail);
                    } else {
                        showCustomDialog();
                        // Set before the request, so onSuccess removes the row that was
                        // long-pressed.
                        deleteIndex = pPosition;
                        deleteNotice(mMessageList.get(pPosition).objId);
                    }
                }
            }
        });
    }

    private void showReadAllDialog() {
        SSGenerateDialog.getInstance().showOperationByOkCancel(NeighborNoticeActivity.this, R.string.sure_read_all, new SSDialogCallback() {
            @Override
            public void onClick(int pCode, Object pObject) {
                // Unlike delete, read-all does not check the network first; a failure arrives
                // through onError.
                if (pCode == SSDialogCallback.DIALOG_RIGHT) {
                    showCustomDialog();
                    setAllNoticeAsRead();
                }
            }
        });
    }

    void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(NeighborNoticeActivity.this, R.string.tip_net_error);
    }

    private void setRefresh(boolean pIsLoading, boolean pIsError, boolean pIsEmpty) {
        // The retry listener is set again on each call; tapping the error view runs the same path
        // as pull-down.
        mSflRefresh.show();
        mSflRefresh.setVisibility(pIsLoading, pIsError, pIsEmpty);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(mContentView);
            }
        });
    }

    private void setNoMore(ListView pLivProperty) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removed before adding, so repeated calls keep a single footer.
        pLivProperty.removeFooterView(mVNoMore);
        pLivProperty.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView pLivProperty) {
        if (mVNoMore != null) {
            pLivProperty.removeFooterView(mVNoMore);
            // Cleared so the next setNoMore builds a fresh footer.
            mVNoMore = null;
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pPosition, long id) {
            // Shifts past the header row so the position matches mMessageList.
            pPosition--;

            if (mMessageList.size() <= pPosition)
                return;

            readIndex = pPosition;
            NetNeighborNotice message = mMessageList.get(pPosition);

            // The read request goes out before navigation for every category, including the
            // userWant case that may return early.
            setNoticeAsRead(message.content.contentId);

            // Category picks the detail screen; any category not listed opens the public question
            // detail by content id.
            switch (message.category) {
                case "topic"://专题
                    DetailSpecialActivity.start(NeighborNoticeActivity.this, message.content.contentId, message.content.url, "301");
                    break;
                case "goods"://邻里集市
                    MarketWebActivity.start(NeighborNoticeActivity.this, SSImageUtil.getInstance().getUrl(message.content.url), MarketWebActivity.TYPE_URL, "301");
                    break;
                case "neighbourActivity":
                    DetailActivityQuestionActivity.start(NeighborNoticeActivity.this, getString(R.string.layout_home_question_flag_activity), message.content.contentId, "301");
                    break;
                case "partake":
                    ParticipantListActivity.start(NeighborNoticeActivity.this, message.content.contentId, message.content.questionCreatedBy);
                    break;
                case "userWant":
                    // Without the authWant permission, the verification screen opens instead and
                    // no result screen is shown.
                    if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authWant")) {
                        SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                        return;
                    }
                    // wantType 1, 2 and 3 pick a result screen; any other value opens nothing.
                    if (message.content.wantType == 1)//线下朋友
                    {
                        IWantResultActivity.startByFriend(mActivity, message.content.mapId);
                    } else if (message.content.wantType == 2)//一起玩耍
                    {
                        IWantResultActivity.startByPlay(mActivity, message.content.mapId);
                    } else if (message.content.wantType == 3)
                    {
                        IWantResultActivity.startByLocation(mActivity, message.content.mapId);
                    }
                    break;
                case "person":
                    PersonInformationActivity.start(NeighborNoticeActivity.this, message.content.contentId, "", "");
                    break;
                default:
                    DetailPublicQuestionActivity.start(NeighborNoticeActivity.this, "", message.content.contentId, "301");
                    break;
            }
        }
    };

}

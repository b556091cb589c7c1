/*
 * Shows a paged, pull-to-refresh list of system notices and lets the user open, mark as read or
 * delete them. Each request is sent with a WHAT_MSG_* code, and its response comes back through
 * onSuccess or onError, which switch on that code to update mMessageList, the unread count in
 * SSNoticeUtil and the list cache. The page number, the tapped index and the deleted index are
 * stored in fields before their requests go out and are read back when the responses arrive.
 * Hiding the fragment or base event 0 marks every notice read on the server, while showing it or
 * event 1 reloads page 0 when the unread count is above zero.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.torsano.lib.ext.widget.pulltorefrsh.SwipeListView;
import com.torsano.lib.ext.widget.pulltorefrsh.SwipePullToRefreshListView;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenu;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuCreator;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuItem;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.easemob.util.DensityUtil;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.SystemNoticeAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMessageNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSystemNotice;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSystemNoticeList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FamilyMemberActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FounderActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.NoviceTaskActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ScoreMarketInitActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fragment serves as its own network callback, receive callback and pull-to-refresh listener,
 * so all list traffic passes through the methods below.
 */
public class MsgNoticeFragment extends SSBaseFragment implements ExNetIble, ExReceiveIble, PullToRefreshBase.OnRefreshListener2<SwipeListView> {

    public static final String TAG = MsgNoticeFragment.class.getSimpleName();

    /**
     * Request codes, passed to requestGet and switched on in onInitNet, onSuccess and onError to
     * tell the responses apart.
     */
    private static final int WHAT_MSG_GET_NOTICE_LIST = 1;
    private static final int WHAT_MSG_READ_NOTICE = 2;
    private static final int WHAT_MSG_READ_ALL_NOTICE = 3;
    private static final int WHAT_MSG_DELETE_NOTICE = 4;
    private static final int WHAT_MSG_NOVICE_TASK = 5;

    public static final String ACTION_RECEIVE_NEW_NOTICE = TAG + "new_notice";

    @ViewInject(R.id.lv_msg_dynamic_list) private SwipePullToRefreshListView mContentView; // 列表
    private SystemNoticeAdapter mAdapter; // 列表适配器
    private SSRefreshLayout mSflRefresh; // 列表刷新包装View
    private SSNoMoreLayout mVNoMore; // 列表更多包装View
    private ArrayList<NetSystemNotice> mMessageList = new ArrayList<>(); // 列表显示的消息集合
    /**
     * Holds pages after the first, keyed by page number, so that reloading a page can find and
     * replace its earlier entries in mMessageList; page 0 is never stored here.
     */
    private SparseArray<List<NetSystemNotice>> mMessagePages = new SparseArray<>(); // 分页缓存

    /**
     * Page number of the latest list request; it is also sent as userDef, so a failed response can
     * step it back.
     */
    private int mPageNo = 0; // 当前请求页
    /**
     * Both indices stay -1 until a tap or a delete sets them; the matching response checks them
     * against the current list size before using them.
     */
    private int readIndex = -1; // 阅读的Notice下标
    private int deleteIndex = -1; // 删除的Notice下标

    public static void start(Activity from) {
        ExActivity.getInstance(from).start(MsgNoticeFragment.class, null);
    }

    /**
     * Broadcasts ACTION_RECEIVE_NEW_NOTICE with an empty bundle.
     */
    public static void sendBroadcastNewNotice(Context context) {
        Bundle bundle = new Bundle();
        ExAndroid.getInstance(context).sendBroadcast(ACTION_RECEIVE_NEW_NOTICE, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_message_dynamic;
    }

    @Override
    protected void exInitBundle() {
        // Passes this fragment, which implements both ExNetIble and ExReceiveIble, to the base
        // class.
        initIble(this, this, null);
    }

    @Override
    protected void exInitView(View v) {
        mAdapter = new SystemNoticeAdapter(mActivity, mMessageList);// 初始化适配器
        mContentView.setAdapter(mAdapter); // 与列表绑定
        mContentView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 列表仅有下拉刷新
        mContentView.setOnRefreshListener(this); // 监听下拉刷新
        mContentView.setOnItemClickListener(mItemClickListener); // 条目点击
        // Long press uses the same position - 1 offset as item clicks, while the swipe-menu path
        // below passes its position unchanged.
        mContentView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                showDeleteDialog(position - 1);
                // Returning true consumes the long click, so the item click listener does not also
                // fire.
                return true;
            }
        });
        // 刷新
        mSflRefresh = new SSRefreshLayout(mActivity);
        mSflRefresh.setEmptyType(1);
        mContentView.setEmptyView(mSflRefresh);
        // Starts in the loading state on the empty view before the first request is sent.
        setRefresh(true, false, false); // 进入页面逻辑

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
                deleteItem.setId(1);
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.ss_d0021b)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(mActivity, 64));
                // set item title
                deleteItem.setTitle(getResources().getString(R.string.layout_delete));
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        mContentView.setMenuCreator(creator);
        // Deleting from the swipe menu goes through the same confirmation dialog as a long press.
        mContentView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                showDeleteDialog(position);
                return false;
            }
        });
    }

    /**
     * When the "system_notice_changed" preference is set, the cached list group is dropped first,
     * so the request that follows cannot be answered from stale pages.
     */
    @Override
    protected void exInitAfter() {
        // 系统通知列表
        if (ExPerference.getInstance(mActivity).getBoolean("system_notice_changed")) {
            ExCacheLru cacheLru = ExCacheLru.getInstance(mContext);
            // The group key is taken from the map onInitNet builds for the list request, so every
            // invalidation uses the same key.
            cacheLru.removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
        }
        // The first load allows the time cache, whereas pull-down passes false.
        getNoticeList(true);
    }

    /**
     * 获取通知列表
     */
    private void getNoticeList(boolean isTimeCache) {
        // Page mPageNo is sent as userDef, so the response reports which page it answers even if
        // mPageNo has moved on since.
        requestGet(SSMessageNet.getInstance().getActionNoticeList("Systems/getOperateMessage/<pageNo>/<token>/",
                String.valueOf(mPageNo),
                SSApplication.getInstance().getAdminUser().token),
                WHAT_MSG_GET_NOTICE_LIST, false, isTimeCache, String.valueOf(mPageNo));
    }

    /**
     * 将单条系统消息设置为已经阅读
     */
    private void setNoticeAsRead(String messageId) {
        // The response is applied to the entry at readIndex, which the item click sets before
        // calling this.
        requestGet(SSMessageNet.getInstance().getActionReadSystemNotice("Systems/setOperateMessageAsRead/<messageId>/notice/<token>/",
                messageId,
                SSApplication.getInstance().getAdminUser().token),
                WHAT_MSG_READ_NOTICE, true);
    }

    /**
     * 将所有系统消息设置为已经阅读
     */
    private void setAllNoticeAsRead() {
        // No request is sent when the local unread count is zero, so read-all costs nothing once
        // everything is read.
        if (SSNoticeUtil.getInstance().getSystemUnreadNum() > 0) {
            requestGet(SSMessageNet.getInstance().getActionCommon("Systems/emptyUnReadOperateMessage/<token>/",
                    SSApplication.getInstance().getAdminUser().token),
                    WHAT_MSG_READ_ALL_NOTICE, true);
        }
    }

    /**
     * 删除Notice
     */
    private void deleteNotice(String objId) {
        // The server deletes by objId, but the local removal in onSuccess uses deleteIndex.
        requestGet(SSMessageNet.getInstance().getActionDeleteNotice("Systems/deleteOperateMessage/<objId>/<token>/",
                objId,
                SSApplication.getInstance().getAdminUser().token),
                WHAT_MSG_DELETE_NOTICE, true);
    }

    // ~ 3个网络请求回调start
    @Override
    public Map<String, String> onInitNet(int what) {
        // Only the list request gets the cache parameters, whose map carries "cacheGroupKey" for
        // group "system_notice_list"; any other code returns null.
        Map<String, String> param = null;
        switch (what) {
            case WHAT_MSG_GET_NOTICE_LIST:
                // 缓存组 key
                param = SSGenerateNet.getInstance().generateParamExtCache(null, "system_notice_list");
                break;
            case WHAT_MSG_READ_NOTICE:
            case WHAT_MSG_READ_ALL_NOTICE:
            case WHAT_MSG_DELETE_NOTICE:
                param = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return param;
    }

    /**
     * A response counts as a success only if it parses and has status 1; other statuses show the
     * server's message, and a parse failure is only logged.
     */
    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        // 结果非空
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (!ExIs.getInstance().isEmpty(result)) {
            // Parsed with the raw RequestResult class, so data is untyped here and each case
            // converts it itself.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_MSG_GET_NOTICE_LIST:
                        // json转对象
                        NetSystemNoticeList noticeList = ExConvert.getInstance().
                                getString2Cls(new Gson().toJson(net.data), NetSystemNoticeList.class);
                        // net.data is turned back into JSON with Gson so it can be parsed into the
                        // typed NetSystemNoticeList.
                        if (noticeList != null) {
                            // 更新系统未读消息个数
                            SSNoticeUtil.getInstance().setSystemUnreadNum(noticeList.unReadNum);
                            // 刷新UI
                            loadNoticeList(noticeList.messages, string2Int(userDef), isCache);
                        }
                        // error 数据返回null
                        else {
                            // This is the same recovery as onError: when page 0 fails with nothing
                            // shown, the error view appears and pulling is disabled.
                            if (mPageNo == 0 && ExIs.getInstance().isEmpty(mMessageList)) {
                                setRefresh(false, true, false);
                                setListMode(PullToRefreshBase.Mode.DISABLED);
                            }
                            // Steps back only if the failed page is the current one. With mPageNo
                            // 3 and userDef "3", mPageNo becomes 2 and the next pull-up asks for
                            // page 3 again; a stale "2" changes nothing.
                            if (mPageNo > 0 && string2Int(userDef) == mPageNo) {
                                mPageNo--;
                            }
                            showHttpErrorToast();
                            mContentView.onRefreshComplete();
                        }
                        break;
                    case WHAT_MSG_READ_ALL_NOTICE:
                        // 所有条目设置阅读标志
                        for (NetSystemNotice notice : mMessageList) {
                            // Local flags are set only after the server confirms, and the unread
                            // count is then forced to 0 instead of being decremented.
                            notice.readFlag = true;
                        }
                        SSNoticeUtil.getInstance().setSystemUnreadNum(0);
                        mAdapter.notifyDataSetChanged();
                        dissmisCustomDialog();
                        // Tells MainActivity that the unread count changed, and then drops the
                        // cached pages, which still hold the old read flags.
                        MainActivity.sendBroadcastUpdateUnreadNum(mActivity);
                        // 系统通知列表
                        ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
                        break;
                    case WHAT_MSG_READ_NOTICE:
                        // readIndex may be out of date if the list was reloaded between the tap
                        // and this response, hence the bounds check.
                        if (readIndex >= 0 && mMessageList.size() > readIndex) {
                            NetSystemNotice readNotice = mMessageList.get(readIndex);
                            if (!StringUtils.isBlank(readNotice.messageId)) {
                                // & messageId相同的条目都设置阅读标志位
                                for (NetSystemNotice notice : mMessageList) {
                                    // Every unread entry with the same messageId is marked, and
                                    // each one lowers the unread count once. Two unread copies
                                    // give two decrements, and already-read copies give none.
                                    if (readNotice.messageId.equals(notice.messageId) && !notice.readFlag) {
                                        notice.readFlag = true;
                                        SSNoticeUtil.getInstance().readOneSystemNotice();
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                // 系统通知列表
                                ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
                            }
                        }
                        break;
                    case WHAT_MSG_DELETE_NOTICE:
                        // The bounds check guards against a reload that shrank the list after the
                        // delete was confirmed.
                        if (deleteIndex >= 0 && mMessageList.size() > deleteIndex) {
                            // 如果本条notice未阅读，需要将notice系统未读总数减一
                            if (!mMessageList.get(deleteIndex).readFlag) {
                                // Removing an unread notice would otherwise leave the unread total
                                // one too high.
                                SSNoticeUtil.getInstance().readOneSystemNotice();
                            }
                            mMessageList.remove(deleteIndex);
                            mAdapter.notifyDataSetChanged();
                            SSToastUtil.getInstance().showGreenOnTop(mActivity, R.string.delete_success);
                            dissmisCustomDialog();
                            // 系统通知列表
                            ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_NOTICE_LIST).get("cacheGroupKey"));
                        } else {
                            dissmisCustomDialog();
                        }
                        break;
                }
            }
            // 操作失败，提示Message
            else if(net == null) {
                // An empty result skips every branch, and a null parse result is only logged, so
                // neither shows a toast.
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            }
            else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：" + "status:{" + net.result.status + "}/"
                        + "message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
            }
        }
    }

    /**
     * 将String解析为Int
     */
    private int string2Int(String string) {
        // Returns -1 for null or non-numeric text, because Integer.valueOf throws
        // NumberFormatException for both. loadNoticeList then ignores page -1.
        int value = -1;
        try {
            value = Integer.valueOf(string);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * 加载消息
     */
    private void loadNoticeList(List<NetSystemNotice> messageList, int pageNo, boolean isCache) {
        // cache holds whatever was loaded earlier for this page; for page 0 it is always null.
        List<NetSystemNotice> cache = mMessagePages.get(pageNo);
        // A response flagged isCache is dropped when its page already holds entries, so it cannot
        // overwrite them.
        if (pageNo < 0 || (isCache && cache != null && !cache.isEmpty())) {
            return;
        }
        // 首页
        if (pageNo == 0) {
            // Page 0 resets both the visible list and the page map, so later pages start fresh.
            mMessageList.clear();
            mMessagePages.clear();
            mMessageList.addAll(messageList);
            removeNoMore(mContentView.getRefreshableView());
            if (ExIs.getInstance().isEmpty(messageList)) {
                // Pull-up is enabled only when page 0 has entries; an empty first page leaves just
                // pull-down.
                setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            else {
                setListMode(PullToRefreshBase.Mode.BOTH);
            }
        }
        // 第二页以后
        else {
            // An empty later page counts as "no more" only when the visible span differs from
            // adapter count - 1. For example, with 20 rows and positions 5..12 visible, 7 != 19,
            // so the footer is added and pull-up is turned off.
            ListView listView = mContentView.getRefreshableView();
            // 判定为无更多状态
            if (ExIs.getInstance().isEmpty(messageList)
                    && listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() != mAdapter.getCount() - 1) {
                setNoMore(mContentView.getRefreshableView());
                setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // 有更多
            else {
                // < 找到首个刷新中集合条目
                int index = -1;
                // Finds where this page was shown before, using the index of the first old entry
                // that indexOf still locates in mMessageList.
                if (cache != null && !cache.isEmpty()) {
                    for (NetSystemNotice notice : cache) {
                        index = mMessageList.indexOf(notice);
                        if (index >= 0) {
                            break;
                        }
                    }
                }
                // Stores the page even when it is empty, which happens when an empty page fails
                // the "no more" test above.
                mMessagePages.put(pageNo, messageList); // 加载完成: 添加至缓存页集合
                // & 刷新
                if (index >= 0) {
                    // ! 刷新前移除原结果集
                    mMessageList.removeAll(cache);
                    // ! 刷新：在首个刷新中集合条目的Index位置插入
                    mMessageList.addAll(index, messageList);
                }
                else {
                    // Appends when the page is new or none of its old entries remain. For example,
                    // if page 1's old entries sat at 10..19, they are removed and the new ones are
                    // inserted at 10.
                    mMessageList.addAll(messageList);
                }
            }
        }
        // 列表渲染逻辑
        setRefresh(false, false, true);
        // The list leaves the loading state, and the pull gesture is finished on every path that
        // reaches here.
        mAdapter.notifyDataSetChanged();
        mContentView.onRefreshComplete();
    }

    /**
     * Read-single errors need no handling, since the flag stays unset and nothing else changed
     * locally.
     */
    @Override
    public void onError(int what, int statusCode, String info, String userDef) {
        switch (what) {
            case WHAT_MSG_READ_ALL_NOTICE:
                dissmisCustomDialog();
                break;
            case WHAT_MSG_GET_NOTICE_LIST:
                if (mPageNo == 0 && ExIs.getInstance().isEmpty(mMessageList)) {
                    setRefresh(false, true, false);
                    setListMode(PullToRefreshBase.Mode.DISABLED);
                }
                // The same page step-back as in onSuccess, so the failed page can be requested
                // again.
                if (mPageNo > 0 && string2Int(userDef) == mPageNo) {
                    mPageNo--;
                }
                showHttpErrorToast();
                mContentView.onRefreshComplete();
                break;
            case WHAT_MSG_DELETE_NOTICE:
                showHttpErrorToast();
                dissmisCustomDialog();
                break;
        }
    }

    /**
     * The mode is applied after a 50 ms post on a Handler bound to the calling thread's looper.
     * Several calls take effect in the order they were made, so the PULL_FROM_START set by
     * pull-down is later replaced by the BOTH that page 0 sets.
     */
    private void setListMode(final PullToRefreshBase.Mode mode) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContentView.setMode(mode);
            }
        }, 50);
    }
    // ~ 3个网络请求回调end

    @Override
    public String[] onInitReceive() {
        // Returns an empty action list; ACTION_RECEIVE_NEW_NOTICE is not among the actions
        // returned.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    // ~ 列表操作
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
        // Used as the single reload path: by the pull gesture, the error view, onHiddenChanged and
        // exBaseEvent. It requests page 0 without the time cache and allows only pull-down until
        // loadNoticeList enables pull-up again.
        mPageNo = 0;
        getNoticeList(false);
        removeNoMore(mContentView.getRefreshableView());
        setRefresh(true, false, false);
        setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
        // mPageNo is raised before the request so userDef carries the new page; a failure steps it
        // back.
        mPageNo++;
        getNoticeList(true);
    }

    /**
     * 列表条目事件
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts the list position to an index into mMessageList, using the same offset as
            // the long press.
            int index = position - 1;
            if (mMessageList.size() > index) {
                // Stored so that the asynchronous read response can locate this entry.
                readIndex = index;
                final NetSystemNotice message = mMessageList.get(index);
                // The read request is sent for every tap, whatever the openType.
                setNoticeAsRead(message.messageId);

                // 按打开类型跳转
                switch (message.openType) {
                    // openType chooses the screen to open; types not listed here only mark the
                    // notice read.
                    case 1:
                        DetailPublicQuestionActivity.start(mActivity, "", message.messageId, "302");
                        break;
                    case 2:
                        DetailNoticeActivity.start(mActivity, message.messageId, "302");
                        break;
                    case 4:
                        DetailSpecialActivity.start(mActivity, message.messageId, message.url, "302");
                        break;
                    case 3:
                        String url = message.url;
                        String resultUrl;
                        // Adds the common generated URL parameters to the notice's URL before
                        // opening it in WebActivity.
                        resultUrl = ExString.getInstance().getGenerateUrl(url, SSGenerateNet.getInstance().getGenerateUrlParams());
                        WebActivity.start(mActivity, resultUrl, WebActivity.TYPE_URL, "302");
                        break;
                    case 10:
                        PersonInformationActivity.start(mActivity, message.messageId, "", "");
                        break;
                    case 14:
                        ScoreMarketInitActivity.start(mActivity);
                        break;
                    case 16:
                        InventingGiftActivity.start(mActivity, "302");
                        break;
                    case 17:
                        FamilyMemberActivity.start(mActivity,message.messageId);
                        break;
                    case 18:
                        FounderActivity.start(mActivity);
                        break;
                    case 5:
                        NoviceTaskActivity.start(mActivity);
                        break;
                }
            }
        }
    };

    /**
     * 弹出自定义删除对话框
     */
    private void showDeleteDialog(final int position) {
        // Shows a confirm dialog; only the right-hand button triggers a delete.
        SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity, R.string.sure_delete,
                new SSDialogCallback() {
                    @Override
                    public void onClick(int code, Object obj) {
                        // 选择了 删除
                        if (code == SSDialogCallback.DIALOG_RIGHT) {
                            // 网络异常 删除失败
                            if (!HttpUtil.isNetworkAvailable(mActivity)) {
                                // Without a network connection, a failure toast is shown and no
                                // request is sent.
                                SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.delete_fail);
                            }
                            // 发起删除
                            else {
                                showCustomDialog();
                                // Checks the position before use, since it comes from either a
                                // long press offset or a swipe-menu index.
                                if (position >= 0 && position < mMessageList.size()) {
                                    deleteIndex = position;
                                    deleteNotice(mMessageList.get(position).objId);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Asks for confirmation, then calls setAllNoticeAsRead, which does nothing when the unread
     * count is already zero.
     */
    private void showReadAllDialog() {
        SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity, R.string.sure_read_all,
                new SSDialogCallback() {
                    @Override
                    public void onClick(int code, Object obj) {
                        // 选择了 确定
                        if (code == SSDialogCallback.DIALOG_RIGHT) {
                            showCustomDialog();
                            setAllNoticeAsRead();
                        }
                    }
                });
    }

    /**
     * http异常方法
     */
    void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
    }

    /**
     * 刷新设置
     *
     * @param isLoading 是否处于加载状态
     * @param isError   是否处于错误状态
     * @param isGone    是否加载完成
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isGone) {
        // Each call sets the layout's loading, error and done flags and re-attaches the error-view
        // click, which reloads page 0.
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isGone);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(mContentView);
            }
        });
    }

    /**
     * 无更多
     */
    private void setNoMore(ListView lsv) {
        // The footer is created lazily and removed before being added, so repeated "no more" pages
        // never add it twice.
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        lsv.removeFooterView(mVNoMore);
        lsv.addFooterView(mVNoMore);
    }

    /**
     * The footer reference is cleared so the next setNoMore builds a new one.
     */
    private void removeNoMore(ListView lsv) {
        if (mVNoMore != null) {
            lsv.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }

    private void showCustomDialog() {
    }

    private void dissmisCustomDialog() {
    }

    // ~ 网络刷新
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ExLog.getInstance().e(TAG, "onHiddenChanged hidden=" + hidden);
        // Guards against callbacks that arrive while the fragment is not attached, since the
        // handlers use mActivity and the list.
        if (isAdded()) {
            // Leaving the tab marks everything read on the server; coming back reloads page 0 only
            // when unread notices exist.
            if (hidden) {
                setAllNoticeAsRead();
            }
            else {
                if (SSNoticeUtil.getInstance().getSystemUnreadNum() > 0) {
                    onPullDownToRefresh(mContentView);
                }
            }
        }
    }

    @Override
    public void exBaseEvent(int what) {
        ExLog.getInstance().e(TAG, "exBaseEvent what=" + what);
        // Codes 0 and 1 repeat the hide and show handling of onHiddenChanged; other codes are
        // ignored.
        if (isAdded()) {
            switch (what) {
                case 0: {
                    setAllNoticeAsRead();
                    break;
                }
                case 1: {
                    if (SSNoticeUtil.getInstance().getSystemUnreadNum() > 0) {
                        onPullDownToRefresh(mContentView);
                    }
                    break;
                }
            }
        }
    }

}

/*
 * Shows the signed-in user's own goods in a pull-to-refresh list, and lets the user open an item's
 * detail page, re-publish it, mark it as dealt or edit it. Each request is started with a "what"
 * code. onInitNet supplies the parameters for that code, and onSuccess and onError dispatch on the
 * same code. The userDef string carries the page cursor for list fetches ("0" for the first page)
 * or the item id for item actions. Edits and deletions made on other screens arrive through
 * broadcasts in onReceive or through onActivityResult. These patch mAllList in place and clear the
 * cached list group so the next fetch is not stale. isLoading keeps list fetches from overlapping.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.MySecondHandAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMarketNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetGoodsItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSecondHandList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.MarketPubActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSGuideUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义 [我的闲置]<br/>
 */
public class MySecondHandActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {


    @ViewInject(R.id.pub_title_bar)
    private SSTittleBar mTitle;

    @ViewInject(R.id.input_container_layout)
    private View mRootView;

    @ViewInject(R.id.lv_other_second_hand_list)
    private PullToRefreshListView mListView;

    /**
     * Request code passed to MarketPubActivity.start when editing; onActivityResult only reacts to
     * results carrying it.
     */
    public static final int REQUEST_CODE_UPDATE_GOODS = 1;

    private static final String TAG = MySecondHandActivity.class.getSimpleName();
    /**
     * Both actions are prefixed with the simple class name, giving
     * "MySecondHandActivity.goods.update" and "MySecondHandActivity.goods.delete"; onInitReceive
     * subscribes to exactly these two.
     */
    public static final String ACTION_GOOD_UPDATE = TAG + ".goods.update";
    public static final String ACTION_GOOD_DELETE = TAG + ".goods.delete";

    /**
     * These three codes separate the request kinds across onInitNet, onSuccess and onError; they
     * share no channel with REQUEST_CODE_UPDATE_GOODS, so the equal value 1 does not clash.
     */
    private static final int WHAT_MSG_GET_SECOND_HAND_LIST = 1;
    private static final int WHAT_MSG_RESEND_SECOND_HAND = 2;
    private static final int WHAT_MSG_DEAL_SECOND_HAND = 3;
    /**
     * The adapter holds this same list, so it is mutated in place and followed by
     * notifyDataSetChanged; reassigning the field would leave the adapter showing the old list.
     */
    private ArrayList<NetGoodsItem> mAllList = new ArrayList<>();
    private MySecondHandAdapter mContentAdapter;
    /**
     * Paging cursor taken from the last successful page; while it is 0, onPullUpToRefresh requests
     * nothing and just completes the gesture.
     */
    private long mNextTs = 0;

    /**
     * True while a list fetch is in flight; only responses for WHAT_MSG_GET_SECOND_HAND_LIST clear
     * it, so item actions never unblock or block paging.
     */
    private boolean isLoading = false;
    private SSRefreshLayout mSflRefresh;


    /**
     * Other screens call this to push an edited item; onReceive swaps it into the list by matching
     * objId.
     */
    public static void sendBroadcastGoodsUpdate(Context context, NetGoodsItem item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(MarketPubActivity.EXTRA_UPDATE_ITEMS, item);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_GOOD_UPDATE, bundle);
    }

    /**
     * Sends only the goods id; onReceive removes every list entry whose objId equals it.
     */
    public static void sendBroadcastDeleteGoods(Context context, String goodsId) {
        Bundle bundle = new Bundle();
        bundle.putString(MarketPubActivity.EXTRA_DELETE_ITEMS, goodsId);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_GOOD_DELETE, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_other_second_hand;
    }

    public static void start(Activity activity) {
        final ExActivity helper = ExActivity.getInstance(activity);
        helper.start(MySecondHandActivity.class);
    }


    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {

        mTitle.setTitle(R.string.my_second_hand, true);

        // The refresh layout is set as the list's empty view, so the loading, error and empty
        // states from setRefresh are visible only while the adapter has no rows.
        mSflRefresh = new SSRefreshLayout(mActivity);
        mListView.setEmptyView(mSflRefresh);

        mListView.setOnRefreshListener(this);

        // Starts with pull-down only; loadSecondHandList switches to BOTH once a first page no
        // longer fits on screen.
        setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void exInitAfter() {
        // The activity is also the adapter's click listener, so taps on row views reach onClick
        // with the NetGoodsItem stored in the view tag.
        mContentAdapter = new MySecondHandAdapter(this, mAllList, this);
        mListView.setAdapter(mContentAdapter);


        // 初始化加载
        isLoading = true;
        // isLoading is set before the request, so a pull-down made during the first load is
        // ignored rather than duplicated.
        setRefresh(true, false, false);
        // A cursor of 0 requests the first page, and the userDef "0" tells loadSecondHandList to
        // replace the list instead of appending.
        final String url = SSUserNet.getInstance().getMySecondHand("market/myGoods/<ts>/<token>/", 0, SSApplication.getInstance().getAdminUser().token);
        requestGet(url, WHAT_MSG_GET_SECOND_HAND_LIST, false, true, "0");

        // 显示我的闲置新手指引
        if (!SSGuideUtil.getInstance().isUpdate()) {
            SSGuideUtil.getInstance().showGuide(mActivity, "guide_tag_my_goods", R.layout.guide_my_second_hand);
        }
    }


    @Override
    public Map<String, String> onInitNet(int what) {
        switch (what) {
            case WHAT_MSG_GET_SECOND_HAND_LIST:
                // Only the list fetch uses cache-aware parameters; the map built here is rebuilt
                // elsewhere solely to read its cacheGroupKey entry and drop this list's cache.
                return SSGenerateNet.getInstance().generateParamExtCache(null, "my_goods_list");
            case WHAT_MSG_RESEND_SECOND_HAND:
                return SSGenerateNet.getInstance().generateParamExt(null);
            case WHAT_MSG_DEAL_SECOND_HAND:
                return SSGenerateNet.getInstance().generateParamExt(null);
            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {

        // Every response, cached or not, is logged at error level with its what code.
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        // Cleared before parsing, so a failed or unparsable list response still lets the next pull
        // start a new fetch.
        if (what == WHAT_MSG_GET_SECOND_HAND_LIST) {
            isLoading = false;
        }

        if (!ExIs.getInstance().isEmpty(result)) {
            final RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only status 1 counts as success; any other status, or a body that fails to parse,
            // goes to the failure branch below.
            if (net != null && net.result.status == 1) {

                switch (what) {
                    case WHAT_MSG_GET_SECOND_HAND_LIST:
                        // net.data is parsed as an untyped value, so it is serialized back to JSON
                        // and parsed again as NetSecondHandList.
                        final NetSecondHandList secondList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetSecondHandList.class);
                        if (secondList != null && secondList.list != null) {
                            loadSecondHandList(secondList.list, userDef);
                            // The cursor is updated only after the page is merged; the next
                            // pull-up sends this ts, and its userDef is that same value.
                            mNextTs = secondList.ts;
                        } else {
                            mListView.onRefreshComplete();
                            // A missing list on the first page with nothing already shown gives
                            // the error state; otherwise the empty flag is set, which only appears
                            // if the adapter is empty.
                            if ("0".equals(userDef) && ExIs.getInstance().isEmpty(mAllList)) {
                                setRefresh(false, true, false);
                            } else {
                                setRefresh(false, false, true);
                            }
                        }
                        break;
                    case WHAT_MSG_RESEND_SECOND_HAND:

                        // userDef holds the objId sent with the request; the matched item gets
                        // isPublishNow so that onClick refuses a second re-publish.
                        dissmisCustomDialog();

                        if (!ExIs.getInstance().isEmpty(mAllList)) {
                            for (NetGoodsItem goodsItem : mAllList) {
                                if (goodsItem.objId.equals(userDef)) {
                                    goodsItem.isPublishNow = true;
                                    if (mContentAdapter != null) {
                                        mContentAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }

                        // 清理缓存
                        ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_SECOND_HAND_LIST).get("cacheGroupKey"));

                        // The cached list group was dropped just above, so the next list fetch
                        // cannot return the pre-republish state.
                        SSToastUtil.getInstance().showGreenOnTop(this, R.string.propose_success);
                        break;

                    case WHAT_MSG_DEAL_SECOND_HAND:

                        // The cache is cleared before the local item is patched, so the next fetch
                        // reflects the deal even if no row matches.
                        dissmisCustomDialog();

                        // 清理缓存
                        ExCacheLru.getInstance(mContext).removeByGroupKey(onInitNet(WHAT_MSG_GET_SECOND_HAND_LIST).get("cacheGroupKey"));


                        if (!ExIs.getInstance().isEmpty(mAllList)) {
                            for (NetGoodsItem goodsItem : mAllList) {
                                if (goodsItem.objId.equals(userDef)) {
                                    // Setting dealStatus to 1 and isPublishNow together makes
                                    // onClick's resend check reject this item from now on.
                                    goodsItem.dealStatus = 1;
                                    goodsItem.isPublishNow = true;
                                    if (mContentAdapter != null) {
                                        mContentAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }

                        SSToastUtil.getInstance().showGreenOnTop(this, R.string.deal_success);
                        break;
                }
            } else {
                // A failed list fetch ends the pull gesture and shows the error state; a failed
                // item action only closes its progress dialog.
                if (what == WHAT_MSG_GET_SECOND_HAND_LIST) {
                    mListView.onRefreshComplete();
                    setRefresh(false, true, false);
                } else {
                    dissmisCustomDialog();
                }
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    // On a parsed but non-success response, the server's own message is shown to
                    // the user.
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Network failures mirror the failure branch of onSuccess, but item actions show a generic
        // network error toast instead of a server message.
        switch (what) {
            case WHAT_MSG_GET_SECOND_HAND_LIST:
                isLoading = false;
                mListView.onRefreshComplete();
                setRefresh(false, true, false);
                break;
            case WHAT_MSG_RESEND_SECOND_HAND:
            case WHAT_MSG_DEAL_SECOND_HAND:
                dissmisCustomDialog();
                SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
                break;
        }
    }


    /**
     * Merges one page into mAllList according to the cursor carried in userDef, and decides
     * whether pull-up paging stays enabled.
     */
    private void loadSecondHandList(List<NetGoodsItem> list, String userDef) {

        // An unparsable userDef yields -1, and such a response is ignored entirely; for example
        // "0" becomes 0 (replace) and "1700" becomes 1700 (append).
        long ts = ExConvert.getInstance().getString2Long(userDef, -1);

        // ts为0表示刷新，大于0表示加载更多，无效ts不处理
        if (ts >= 0) {

            mListView.onRefreshComplete();

            if (ts == 0) {
                mAllList.clear();
                mAllList.addAll(list);
                mContentAdapter.notifyDataSetChanged();

                final ListView lv = mListView.getRefreshableView();
                // Pull-up is enabled only when the visible span is shorter than the row count. For
                // example, with 20 rows and positions 0 to 7 visible, 7 - 0 = 7 is below 19, so
                // the mode becomes BOTH.
                if (!ExIs.getInstance().isEmpty(list) && (lv.getLastVisiblePosition() - lv.getFirstVisiblePosition()) < (mContentAdapter.getCount() - 1)) {
                    setListMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

            } else {
                // An empty follow-up page means there is nothing more to load, so pull-up is
                // turned off while the rows already shown are kept.
                if (ExIs.getInstance().isEmpty(list)) {
                    setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mAllList.addAll(list);
                    mContentAdapter.notifyDataSetChanged();
                }
            }
            // The empty flag is always passed here, but the empty view shows it only when the list
            // ended up with no rows.
            setRefresh(false, false, true);
        }
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_GOOD_UPDATE, ACTION_GOOD_DELETE};
    }

    @Override
    public void onReceive(Intent intent) {

        final String action = intent.getAction();
        final Bundle bundle = intent.getExtras();

        // The update is ignored unless the item and the adapter exist; if no row matches, nothing
        // is replaced, but the cache is still cleared and the toast is still shown.
        if (ACTION_GOOD_UPDATE.equals(action) && bundle != null) {
            final NetGoodsItem item = bundle.getParcelable(MarketPubActivity.EXTRA_UPDATE_ITEMS);

            if (item != null && mContentAdapter != null) {

                // 找到这个数据，并且替换源
                int index = -1;
                for (int i = 0; i < mAllList.size(); i++) {
                    if (mAllList.get(i).objId.equals(item.objId)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    mAllList.remove(index);
                    mAllList.add(index, item);
                    mContentAdapter.notifyDataSetChanged();
                }

                // 清理缓存
                ExCacheLru.getInstance(this).removeByGroupKey(onInitNet(WHAT_MSG_GET_SECOND_HAND_LIST).get("cacheGroupKey"));

                SSToastUtil.getInstance().showGreenOnTop(this, R.string.edit_success);
            }
        } else if (ACTION_GOOD_DELETE.equals(action) && bundle != null) {
            final String goodsId = bundle.getString(MarketPubActivity.EXTRA_DELETE_ITEMS, null);

            if (!ExIs.getInstance().isEmpty(goodsId) && mContentAdapter != null) {

                // Matches are collected first and removed afterwards, because removing inside the
                // for-each loop would throw ConcurrentModificationException; any duplicates with
                // the same id are all removed.
                ArrayList<NetGoodsItem> removeItems = new ArrayList<>();

                for (NetGoodsItem goodsItem : mAllList) {
                    if (goodsId.equals(goodsItem.objId)) {
                        removeItems.add(goodsItem);
                    }
                }

                mAllList.removeAll(removeItems);
                mContentAdapter.notifyDataSetChanged();

                // 清理缓存
                ExCacheLru.getInstance(this).removeByGroupKey(onInitNet(WHAT_MSG_GET_SECOND_HAND_LIST).get("cacheGroupKey"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_header_container:
                // The adapter stores the row's item in the clicked view's tag; the detail page
                // opens only when the item has a detailUrl.
                final NetGoodsItem item = (NetGoodsItem) v.getTag();
                if (!ExIs.getInstance().isEmpty(item.detailUrl)) {

                    // The item's detailUrl is combined with the parameters from
                    // getMarketDetailUrlParams for this objId to form the page URL.
                    String url = ExString.getInstance().getGenerateUrl(item.detailUrl, SSMarketNet.getInstance().getMarketDetailUrlParams(item.objId, "605"));
                    MarketWebActivity.start(this, url, MarketWebActivity.TYPE_URL, "605");
                }
                break;
            case R.id.tv_goods_resend:

                NetGoodsItem resendItem = (NetGoodsItem) v.getTag();
                // Re-publishing is refused locally for an item already re-published in this
                // session or already dealt, so no request is sent.
                if (resendItem.isPublishNow || resendItem.dealStatus == 1) {
                    SSToastUtil.getInstance().showBlackOnTop(this, R.string.same_goods_not_resend);
                    return;
                }
                showCustomDialog();
                final String resendUrl = SSUserNet.getInstance().getMySecondHandResend("market/updateReleaseDate/<goodsId>/<token>/", resendItem.objId, SSApplication.getInstance().getAdminUser().token);
                // The objId goes out as userDef so onSuccess can find the row to flag.
                requestPostByBody(resendUrl, SSUserNet.getInstance().getBodySecondHandResend(), WHAT_MSG_RESEND_SECOND_HAND, true, resendItem.objId);
                break;
            case R.id.tv_goods_resend_gotta_deal:

                // Unlike re-publish, marking as dealt has no local check and always sends a
                // request.
                showCustomDialog();
                final NetGoodsItem dealItem = (NetGoodsItem) v.getTag();
                final String dealUrl = SSUserNet.getInstance().getMySecondHandResend("market/queryDeal/<goodsId>/<token>/", dealItem.objId, SSApplication.getInstance().getAdminUser().token);
                requestPostByBody(dealUrl, SSUserNet.getInstance().getBodySecondHandResend(), WHAT_MSG_DEAL_SECOND_HAND, true, dealItem.objId);

                break;
            case R.id.tv_goods_resend_more:
                final NetGoodsItem editItem = (NetGoodsItem) v.getTag();
                // The edit screen is started for a result, so a saved edit comes back through
                // onActivityResult with REQUEST_CODE_UPDATE_GOODS.
                MarketPubActivity.start(this, REQUEST_CODE_UPDATE_GOODS, editItem);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed edits are ignored; on RESULT_OK the returned item replaces the row
        // with the same objId, keeping its position.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_GOODS:
                    final NetGoodsItem item = data.getParcelableExtra(MarketPubActivity.EXTRA_UPDATE_ITEMS);

                    if (item != null && mContentAdapter != null) {

                        // 找到这个数据，并且替换源
                        int index = -1;
                        for (int i = 0; i < mAllList.size(); i++) {
                            if (mAllList.get(i).objId.equals(item.objId)) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            mAllList.remove(index);
                            mAllList.add(index, item);
                            mContentAdapter.notifyDataSetChanged();
                        }
                    }

                    // 清理缓存
                    ExCacheLru.getInstance(this).removeByGroupKey(onInitNet(WHAT_MSG_GET_SECOND_HAND_LIST).get("cacheGroupKey"));
                    // The cache clear and the success toast run even when no item came back or no
                    // row matched.
                    SSToastUtil.getInstance().showGreenOnTop(this, R.string.propose_success);
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Ignored while any list fetch is pending; otherwise it always reloads page one with
        // cursor 0.
        if (!isLoading) {
            isLoading = true;
            final String url = SSUserNet.getInstance().getMySecondHand("market/myGoods/<ts>/<token>/", 0, SSApplication.getInstance().getAdminUser().token);
            requestGet(url, WHAT_MSG_GET_SECOND_HAND_LIST, false, false, "0");
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without a cursor, or while loading, the gesture is completed at once so the pull
        // indicator does not stay open.
        if (mNextTs > 0 && !isLoading) {
            isLoading = true;
            final String url = SSUserNet.getInstance().getMySecondHand("market/myGoods/<ts>/<token>/", mNextTs, SSApplication.getInstance().getAdminUser().token);
            // The cursor string is passed as userDef, and since it is above 0 loadSecondHandList
            // appends this page.
            requestGet(url, WHAT_MSG_GET_SECOND_HAND_LIST, true, false, String.valueOf(mNextTs));
        } else {
            mListView.onRefreshComplete();
        }
    }

    /**
     * 设置加载的状态，包括加载||加载错误||加载空数据
     *
     * @param isLoading
     * @param isError
     * @param isEmpty
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // The error view's listener is attached again on every call; tapping it goes through
        // onPullDownToRefresh, so it is ignored while a fetch is pending.
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isEmpty);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(mListView);
            }
        });
    }

    /**
     * 设置上下拉模式
     *
     * @param mode
     */
    private void setListMode(final PullToRefreshBase.Mode mode) {
        // The mode is applied 50 ms later through mHandler rather than at once; calls made in
        // quick succession run in posting order, so the last requested mode wins.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setMode(mode);
            }
        }, 50);
    }
}

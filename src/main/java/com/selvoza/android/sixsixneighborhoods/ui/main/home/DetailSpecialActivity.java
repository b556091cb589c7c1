/*
 * Shows a topic's web page in a WebView that sits as the header of a pull-to-refresh list, with
 * the topic's comments paged below it. start() packs the id, URL and click source into extras,
 * exInitBundle reads them, and exInitView loads the header page; only when that page finishes
 * loading does the WebViewClient call init() to request the first comment page. Network results
 * come back through onSuccess and onError, keyed by request id. Comment lists go to loadComment,
 * which shares the page counters, the refresh flags and a per-page cache map with the request
 * methods. New comments posted on other screens arrive as a broadcast and are appended through the
 * handler in exMessage, while share, copy and delete buttons in dialogs route their clicks back to
 * onClick.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase.Mode;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase.OnRefreshListener2;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.SpecialCommentAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.SSAppNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSHomeNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommentOperResult;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeSpecialComment;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeSpecialCommentList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CommentSendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSMarketUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailCommentDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own network, broadcast, click and pull-refresh listener, so request results,
 * received broadcasts and dialog button clicks all land in this one instance and share its fields.
 */
public class DetailSpecialActivity extends SSBaseActivity implements
        ExNetIble, ExReceiveIble, OnClickListener,
        OnRefreshListener2<ListView> {

    public static final String TAG = DetailSpecialActivity.class
            .getSimpleName();

    /**
     * Prefixed with TAG so the action and the extra keys below stay distinct from other screens'
     * keys; the same constant is used by the sender and by onInitReceive.
     */
    public static final String ACTION_ADD_COMMENT_OBJECT = TAG
            + "add_comment_object";

    public static final String EXTRA_SPECIAL_ID = TAG + "special_id";

    public static final String EXTRA_SPECIAL_URL = TAG + "special_url";

    public static final String EXTRA_CLICK_SOURCE = TAG + "click_source";

    public static final String EXTRA_COMMENT_OBJECT = TAG + "comment_object";

    @ViewInject(R.id.pub_tv_back)
    private TextView mTvBack;

    @ViewInject(R.id.pub_tv_title)
    private TextView mTvTitle;

    @ViewInject(R.id.pub_tv_ext_share)
    private TextView mTvExtSahre;

    @ViewInject(R.id.pub_tv_ext)
    private TextView mTvExtMenu;

    /**
     * Header container inflated once by initHeadView; null means the header has not been built
     * yet, which is how initHeadView chooses between building it and resetting it.
     */
    private ViewGroup mQuestionHead;

    private WebView wvHeadContent;

    @ViewInject(R.id.ahds_rl_comment)
    private RelativeLayout mRlComment;

    /**
     * Footer view created lazily by setNoMore and set back to null by removeNoMore.
     */
    private SSNoMoreLayout mVNoMore;

    private String mUrl;

    private String mSpecialId;

    private String mClickSource;

    /**
     * Share target chosen by the share dialog buttons before the share request is sent; onSuccess
     * reads it to pick the share method.
     */
    private String mTypeShare;

    private SpecialCommentAdapter mCommentAdapter;

    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvContent;

    /**
     * When true, the next comment list builds a new adapter instead of merging into the current
     * one; loadComment clears it after building.
     */
    private boolean mIsRefresh;

    /**
     * When true, the next accepted comment list advances both page counters once; loadComment
     * clears it so a second result for the same page does not advance them again.
     */
    private boolean mIsPage;

    private EmptyAdapter mEmptyAdapter;

    // ================================================
    // 分页请求
    private int mPageNum = 0;

    /**
     * Page tag sent with each list request; loadComment compares it with the returned userCache
     * string and drops cached results tagged for another page.
     */
    private int mCachePageNum = 0;

    /**
     * Holds each page's cached list under its page tag, so the network result for that page can
     * replace exactly those rows through setData(removeList, netList).
     */
    private Map<String, List> mCachePageMap = new HashMap<String, List>();

    // ================================================

    private static final int WHAT_MESSAGE_ADD_COMMENT_OBJECT = 1000;

    /**
     * Posted with a short delay when no list request can be made, so the pull-to-refresh spinner
     * still ends.
     */
    private static final int WHAT_MESSAGE_STOP_REFRESH = 1001;

    /**
     * Request ids passed to requestGet and requestDelete and matched again in onInitNet and
     * onSuccess.
     */
    private static final int WHAT_SPECIAL_GET_DETAIL_COMMENT_LIST = 0x00000001;

    private static final int WHAT_SPECIAL_GET_DETAIL_COMMENT_DO_DELETE = 0x00000002;

    private static final int WHAT_SPECIAL_GET_SHARE = 0x00000003;

    /**
     * Query key whose value, up to the next '&', is taken as the topic id when no id extra is
     * given.
     */
    private static final String PARAM_GOODS_ID = "topicId=";

    public static void start(Activity context, String id, String url,
                             String clickSoure) {
        // All three extras go in one bundle; any of them may be null, and exInitBundle falls back
        // to the URL for a missing id.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SPECIAL_ID, id);
        bundle.putString(EXTRA_SPECIAL_URL, url);
        bundle.putString(EXTRA_CLICK_SOURCE, clickSoure);
        ExActivity.getInstance(context).start(DetailSpecialActivity.class,
                bundle);
    }

    public static void sendBroadcastOfSpecialComment(Context context,
                                                     NetHomeSpecialComment comment) {
        // Called from other screens after a comment is posted; the comment travels as a Parcelable
        // and reaches this screen through onReceive and exMessage.
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_COMMENT_OBJECT, comment);
        ExAndroid.getInstance(context).sendBroadcast(
                ACTION_ADD_COMMENT_OBJECT, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_home_detail_special;
    }

    @Override
    protected void exInitBundle() {
        // Registers this instance for network and receive callbacks before any request is made.
        initIble(this, this, null);
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra(EXTRA_SPECIAL_URL);
            mSpecialId = intent.getStringExtra(EXTRA_SPECIAL_ID);
            // An intent with only a URL still gets a topic id, parsed from the topicId parameter
            // of that URL.
            if (ExIs.getInstance().isEmpty(mSpecialId)) {
                // 当前通过URL后面的参数拿到资讯ID
                mSpecialId = getParamFromUrl(mUrl, PARAM_GOODS_ID);
            }
            mClickSource = intent.getStringExtra(EXTRA_CLICK_SOURCE);
        }
    }

    /**
     * 截取 url 参数
     */
    private String getParamFromUrl(String url, String param) {
        String value = "";
        if (ExIs.getInstance().isEmpty(url))
            return value;
        if (ExIs.getInstance().isEmpty(param))
            return value;
        // Worked example: for "a?topicId=42&x=1" the key is found, the index moves past its 8
        // characters, and the text up to '&' gives "42"; for "a?topicId=42" there is no '&', so
        // the rest of the string is taken; with no key, "" is returned.
        int i = url.indexOf(param);
        if (i >= 0) {
            i += param.length();
            int end = url.indexOf("&", i);
            if (end > 0) {
                value = url.substring(i, end);
            } else {
                value = url.substring(i);
            }
        }
        return value;
    }

    @Override
    protected void exInitView() {
        mTvTitle.setText(R.string.title_home_special);

        mRlComment.setOnClickListener(this);

        mTvBack.setOnClickListener(this);

        mTvExtSahre.setOnClickListener(this);

        mTvExtMenu.setOnClickListener(this);
        mLvContent.setOnRefreshListener(this);
        // The list stays non-pullable until loadHeadSpecial switches it on; with an empty URL it
        // stays disabled and no comments are ever requested.
        mLvContent.setMode(Mode.DISABLED);//初始时设置为不能刷新
        // Only starts the web load; the first comment request waits for onPageFinished.
        loadHeadSpecial(mUrl);

    }

    @Override
    protected void exInitAfter() {
    }

    /**
     * Requests page mPageNum of the comments, passing mIsRefresh and the mCachePageNum tag that
     * loadComment later checks; without a topic id nothing is requested and the spinner is stopped
     * after 20 ms.
     */
    private void init() {
        if (!ExIs.getInstance().isEmpty(mSpecialId)) {
            requestGet(SSHomeNet.getInstance().getActionSpecialDetailComment(
                            "Systems/getTopicReply/<topicId>/<pageNo>/<token>/",
                            mSpecialId,
                            mPageNum,
                            SSApplication.getInstance().getAdminUser().token),
                    WHAT_SPECIAL_GET_DETAIL_COMMENT_LIST, mIsRefresh, mCachePageNum + "");
        } else {
            mHandler.sendEmptyMessageDelayed(WHAT_MESSAGE_STOP_REFRESH, 20);
        }
    }

    @Override
    protected void exMessage(int what, Message msg) {
        // Runs broadcast-delivered comments through the handler, so list and adapter changes
        // happen here rather than inside the receive callback.
        switch (what) {
            case WHAT_MESSAGE_ADD_COMMENT_OBJECT:
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    NetHomeSpecialComment comment = bundle
                            .getParcelable(EXTRA_COMMENT_OBJECT);
                    if (mCommentAdapter != null) {
                        // With comments already shown, the new one is appended and the list is
                        // scrolled toward the end.
                        mCommentAdapter.add(comment);
                        mCommentAdapter.notifyDataSetChanged();
                        int position = mCommentAdapter.getCount() - 1;
                        mLvContent.getRefreshableView().setSelection(position);
                    } else {
                        // 当前 mCommentAdapter 为空 则以这条评论作为第一页显示到 ListView
                        List<NetHomeSpecialComment> list = new ArrayList<NetHomeSpecialComment>();
                        list.add(comment);
                        // With no adapter yet, the flags and counters are reset so loadComment
                        // builds a fresh adapter from this single comment and moves both counters
                        // from 0 to 1, making the next pull-up request page 1.
                        mIsRefresh = true;
                        mIsPage = true;
                        mCachePageNum = 0;
                        mPageNum = 0;
                        loadComment(list, false, "");
                    }
                }
                break;
            case WHAT_MESSAGE_STOP_REFRESH:
                stopRefreshing();
                break;
        }
    }

    @Override
    public Map<String, String> onInitNet(int requestId) {
        Map<String, String> map = null;
        // The list request gets cache-enabled parameters grouped by "home_special_detail" plus the
        // topic id; the delete branch reads the cacheGroupKey entry of this map to drop those
        // cached pages.
        switch (requestId) {
            case WHAT_SPECIAL_GET_DETAIL_COMMENT_LIST:
                map = SSGenerateNet.getInstance().generateParamExtCache(
                        mClickSource, "home_special_detail" + mSpecialId);
                break;
            case WHAT_SPECIAL_GET_DETAIL_COMMENT_DO_DELETE:
            case WHAT_SPECIAL_GET_SHARE:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int requestId, String result, boolean isCache,
                          String userCache) {
        ExLog.getInstance().e(
                TAG + " ====> isCache:{" + isCache + "}/"
                        + "what:{" + requestId + "}/" + "result:{" + result + "}");
        // An empty body only ends the spinner; nothing is parsed.
        if (ExIs.getInstance().isEmpty(result)) {
            stopRefreshing();
            return;
        }

            // The envelope is parsed with the raw RequestResult class; status 1 takes the handling
            // path, any other status logs and toasts the server message.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                // After the first handled success, onInitNet passes a null click source for later
                // list requests.
                mClickSource = null;
                stopRefreshing();
                Type type;
                Gson gson;
                switch (requestId) {
                    case WHAT_SPECIAL_GET_DETAIL_COMMENT_LIST:
                        // net.data is serialized back to JSON and parsed again because the raw
                        // envelope leaves it untyped.
                        NetHomeSpecialCommentList net_comment_list = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetHomeSpecialCommentList.class);
                        if (net_comment_list != null) {
                            loadComment(net_comment_list.comments, isCache,
                                    userCache);
                        }
                        break;
                    case WHAT_SPECIAL_GET_DETAIL_COMMENT_DO_DELETE:
                        SSToastUtil.getInstance().showGreenOnTop(mActivity,
                                R.string.tip_delete_success);
                        // The full body is parsed again with a TypeToken so data comes out typed;
                        // the success toast is shown before data is checked.
                        type = new TypeToken<RequestResult<NetCommentOperResult>>() {
                        }.getType();
                        gson = new Gson();
                        RequestResult<NetCommentOperResult> dataComment = ExConvert.getInstance().getString2Cls(result, type);
                        if (dataComment.data != null) {
                            // userCache carries the objId passed to requestDelete, so the adapter
                            // removes that comment, and the cached list pages are dropped so they
                            // cannot bring it back.
                            mCommentAdapter.remove(userCache);
                            mCommentAdapter.notifyDataSetChanged();
                            ExCacheLru.getInstance(mContext).removeByGroupKey(
                                    onInitNet(WHAT_SPECIAL_GET_DETAIL_COMMENT_LIST).get(
                                            "cacheGroupKey"));
                        }
                        break;
                    case WHAT_SPECIAL_GET_SHARE:
                        NetShareDataBean data = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetShareDataBean.class);

                        if (data != null) {
                            // Logs a click event, then dispatches on mTypeShare to the matching
                            // share method; a value matching none of the four shares nothing.
                            SSClickUtil.clickEvent(
                                    this,
                                    16,
                                    "分享",
                                    ExConvert
                                            .getInstance()
                                            .getString2Int(
                                                    "904", 0));
                            if (mTypeShare.equals("wx_friends")) {
                                UMengShare.getInstance(mActivity).shareWeChat(
                                        data);
                            } else if (mTypeShare.equals("wx_circle")) {
                                UMengShare.getInstance(mActivity)
                                        .shareWeChatMoments(data);
                            } else if (mTypeShare.equals("qq_friends")) {
                                UMengShare.getInstance(mActivity).shareQQ(data);
                            } else if (mTypeShare.equals("qq_zone")) {
                                UMengShare.getInstance(mActivity)
                                        .shareQZone(data);
                            }
                        }
                        break;
                }
            } else if (net == null) {
                // A body that does not parse as an envelope is only logged.
                stopRefreshing();
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                stopRefreshing();
                ExLog.getInstance().e(
                        TAG + " ====> 操作失败：status:{" + net.result.status
                                + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity,
                        net.result.message);
            }

    }

    @Override
    public void onError(int requestId, int status, String message, String jsons) {
        ExLog.getInstance().e(
                "Exception " + TAG + "=e{" + status + "}/mesaage{" + message
                        + "}/what{" + requestId + "}");
        // Every failed request shows the same network-error toast and ends the spinner.
        SSToastUtil.getInstance().showBlackOnTop(mActivity,
                R.string.tip_net_error);
        stopRefreshing();
    }

    @Override
    public String[] onInitReceive() {
        // Only the new-comment action is registered, so onReceive gets no other actions.
        return new String[]{ACTION_ADD_COMMENT_OBJECT};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // The bundle is handed to the handler as-is; exMessage pulls the comment from it.
        if (action.equals(ACTION_ADD_COMMENT_OBJECT) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_ADD_COMMENT_OBJECT;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Unlike exInitBundle, the URL first gets the generated parameters appended, and the
            // id parsed from it wins over the id extra.
            mUrl = intent.getStringExtra(EXTRA_SPECIAL_URL);
            mUrl = ExString.getInstance().getGenerateUrl(mUrl,
                    SSGenerateNet.getInstance().getGenerateUrlParams());
            mSpecialId = getParamFromUrl(mUrl, PARAM_GOODS_ID);
            if (ExIs.getInstance().isEmpty(mSpecialId)) {
                mSpecialId = intent.getStringExtra(EXTRA_SPECIAL_ID);
            }
            mClickSource = intent.getStringExtra(EXTRA_CLICK_SOURCE);
        }
        // Paging, the page cache and the adapter are reset so the new topic's comments start again
        // from page 0 with a fresh adapter.
        mPageNum = 0;
        mCachePageNum = 0;
        mCachePageMap.clear();
        mCommentAdapter = null;
        mIsRefresh = true;
        mIsPage = true;
        setIntent(intent);
        // Re-runs view setup, which reloads the header; initHeadView finds the header already
        // built and only hides the web view and clears stored data instead of adding a second
        // header.
        exInitView();
        exInitAfter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is detached from its parent and its script interface removed before
        // destroy; the fields are then nulled, which stopRefreshing checks before touching the
        // list.
        if (wvHeadContent != null) {
            try {
                mQuestionHead.removeView(wvHeadContent);
                wvHeadContent.removeJavascriptInterface("webviewhandle");
                wvHeadContent.clearCache(false);
                wvHeadContent.clearHistory();
                wvHeadContent.removeAllViews();
                wvHeadContent.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        wvHeadContent = null;
        mEmptyAdapter = null;
        mQuestionHead = null;
        mCommentAdapter = null;
        mLvContent = null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity resume to the WebView's onResume by reflection; any exception,
        // including when the header web view was never created, is caught and printed.
        try {
            Method method = wvHeadContent.getClass().getMethod(
                    "onResume");
            method.invoke(wvHeadContent, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Same reflective forwarding for pause, so page timers and media follow the activity
            // state.
            Method method = wvHeadContent.getClass().getMethod(
                    "onPause");
            method.invoke(wvHeadContent, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposed to page script as "webviewhandle"; calling its finish() from the page closes this
     * screen.
     */
    final class JavaScriptInterface {

        @JavascriptInterface
        public void finish() {
            mActivity.finish();
        }
    }

	/**
	 * The first call shows a loading empty state, inflates the header, configures its WebView and
	 * adds it as a list header; later calls, from onNewIntent, only hide the web view and wipe
	 * WebStorage data before the next page loads.
	 */
	private void initHeadView() {
        if (mQuestionHead != null) {
            wvHeadContent.setVisibility(View.GONE);
            // 清除所有 LocalStorage 数据
            WebStorage.getInstance().deleteAllData();
        } else {
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_COMMENT);
            mLvContent.setAdapter(mEmptyAdapter);
            // On first build no comment adapter exists and mIsRefresh is still false, so
            // setRefresh updates the empty adapter in place to its loading state.
            setRefresh(true, false, false, false);

            mQuestionHead = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(R.layout.head_home_special,
                            null);
            wvHeadContent = (WebView) mQuestionHead
                    .findViewById(R.id.hhs_wv_content);
            final WebSettings webSettings = wvHeadContent.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // No HTTP cache is used, so every load fetches the page again.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            wvHeadContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // The interface is added here for every page and again through WebActivity.setBridge
            // for http and https URLs.
            wvHeadContent.addJavascriptInterface(new JavaScriptInterface(), "webviewhandle");

            wvHeadContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean isHandle = true;
                    if (url.contains(SSMarketUtil.MARKET_DETAIL)) {
                        MarketWebActivity.start(mActivity, url, MarketWebActivity.TYPE_URL, "702");
                    } else {
                        isHandle = false;
                    }
                    return isHandle;
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Marks the coming result as a new page and requests the first comments once
                    // the header page is done.
                    mIsPage = true;
                    ExLog.getInstance().e(DetailSpecialActivity.TAG, "onPageFinished");
                    init();

                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                    ExLog.getInstance().e(DetailSpecialActivity.TAG,
                            "onReceivedError" + " errorCode:" + errorCode
                                    + ";description:" + description
                                    + ";failingUrl:" + failingUrl);
                }

            });
            final ListView listView = mLvContent.getRefreshableView();
            // The header sits at the top of the list, so comment rows scroll under the web
            // content.
            listView.addHeaderView(mQuestionHead, "", true);
            listView.setHeaderDividersEnabled(false);
            listView.setFooterDividersEnabled(false);
        }

    }

    /**
     * 加载专题
     */
    @SuppressWarnings("deprecation")
    private void loadHeadSpecial(String specialContent) {

        // Empty content leaves the list disabled and the comment bar hidden; otherwise the header
        // is built or reset and pull-down refresh is enabled.
        if (!ExIs.getInstance().isEmpty(specialContent)) {
            initHeadView();
            mLvContent.setMode(Mode.PULL_FROM_START);
            mRlComment.setVisibility(View.VISIBLE);
            mQuestionHead.setVisibility(View.VISIBLE);
            wvHeadContent.setVisibility(View.VISIBLE);
            ExLog.getInstance().e(
                    TAG + " ====> loadHeadSpecial url = " + specialContent);
            // http and https URLs get the bridge and load directly, file URLs load directly, and
            // any other text is treated as raw HTML with an empty base URL.
            if (specialContent.startsWith("http://") || specialContent.startsWith("https://")) {
                WebActivity.setBridge(wvHeadContent, specialContent, new JavaScriptInterface());
                wvHeadContent.loadUrl(specialContent);
            } else if (specialContent.startsWith("file://")) {
                wvHeadContent.loadUrl(specialContent);
            } else {
                wvHeadContent.loadDataWithBaseURL("", specialContent,
                        "text/html", "utf-8", null);
            }
        }
    }

    /**
     * 加载评论
     */
    private void loadComment(List netList, boolean isCache, String userDef) {
        // Switches the placeholder to the comment type and an empty state, which setRefresh shows
        // only while no comments are listed.
        if (mEmptyAdapter != null) {
            mEmptyAdapter.setType(EmptyAdapter.TYPE_COMMENT);
            setRefresh(false, false, true, false);
            mQuestionHead.invalidate();
        }

        // 1.网络结果为空
        // 2.网络缓存结果不是最后的页数 进行确认不执行
        if (ExIs.getInstance().isEmpty(netList)
                || (isCache && !userDef.equals(mCachePageNum + ""))) {
            return;
        }

        if (isCache) {
            // A cached page is remembered under its tag so the network result for the same page
            // can replace it.
            mCachePageMap.put(userDef, netList);
        }
        removeNoMore(mLvContent.getRefreshableView());
        // With data present, both pull directions are enabled, the pull-up one being used for
        // paging.
        mLvContent.setMode(Mode.BOTH);
        // Merging: a cached list is added as is, while a network list replaces the cached list
        // stored for its tag, or null if none was cached, and the stored entry is removed.
        if (mCommentAdapter != null && !mIsRefresh) {
            if (isCache) {
                mCommentAdapter.setData(netList);
            } else {
                List removeList = mCachePageMap.get(userDef);
                mCommentAdapter.setData(removeList, netList);
                mCachePageMap.remove(userDef);
            }
            mCommentAdapter.notifyDataSetChanged();
        } else {
            // A refresh or the first result builds a new adapter; clearing mIsRefresh makes later
            // pages merge into it.
            mCommentAdapter = new SpecialCommentAdapter(mActivity, netList,
                    mSpecialId);
            mCommentAdapter.setListener(this);
            mLvContent.setAdapter(mCommentAdapter);
            mIsRefresh = false;
        }
        // Worked example: pull-up at page 1 sets mIsPage; a cached result tagged "1" arrives, is
        // stored and moves both counters to 2; the network result tagged "1" then replaces it
        // without moving the counters again.
        if (mIsPage) {
            mPageNum++;
            mCachePageNum++;
            mIsPage = false;
        }

    }

    private void stopRefreshing() {
        if (mLvContent != null) {
            mLvContent.onRefreshComplete();
        }
    }

    private void setRefresh(boolean isLoading, boolean isError,
                            boolean isEmpty, boolean isRefresh) {
        // 当刷新已经加载过数据 出现的问题
        if (isRefresh || mCommentAdapter == null
                || mCommentAdapter.getCount() <= 0 || mQuestionHead == null) {
            if (isError) {
                mLvContent.setMode(Mode.DISABLED);
            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            // An existing empty adapter is updated in place; otherwise it gets a click listener
            // that triggers a pull-down refresh and is set as the list adapter.
            if (mEmptyAdapter != null && !mIsRefresh) {
                mEmptyAdapter.setEmpty(empty);
                mEmptyAdapter.notifyDataSetChanged();
            } else {
                mEmptyAdapter.setListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onPullDownToRefresh(mLvContent);
                    }
                });
                mLvContent.setAdapter(mEmptyAdapter);
            }
        }
    }

    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removing first keeps the footer from being added twice.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            mVNoMore = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving too close to the previous one are ignored for every view handled below.
        if (!SSExtUtil.getInstance().isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.pub_tv_back:
                    finish();
                    break;
                case R.id.pub_tv_ext_share:
                    SSDetailShareDialog.getInstance().show(mActivity);
                    // The dialog is a shared instance; setting this as its listener routes its
                    // share buttons back into this method.
                    SSDetailShareDialog.getInstance().setListener(this);
                    break;
                case R.id.pub_tv_ext:
                    SpecialListActivity.start(mActivity);
                    break;
                case R.id.ahds_rl_comment:
                    // Posting a comment needs the reply permission; otherwise the validation
                    // screen is opened.
                    if (SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authReplyTopic")) {
                        CommentSendActivity.start(mActivity, null, null, mSpecialId, 102);
                    } else {
                        SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    }
                    break;
                case R.id.wdmp_tv_wechat_circles:
                    // Each share button stores its target and requests share data for this topic;
                    // the sharing itself happens in onSuccess.
                    mTypeShare = "wx_circle";
                    requestGet(SSAppNet.getInstance()
                                    .getActionShareSpecialTopic(
                                            "mobile/shares/specialTopic/"
                                                    + "getSpecialTopicShare/<targetApp>/<userId>/<topicId>/",
                                            mSpecialId, mTypeShare,
                                            SSApplication.getInstance()
                                                    .getAdminUser().uid),
                            WHAT_SPECIAL_GET_SHARE, true);
                    SSDetailShareDialog.getInstance().dismiss();
                    break;
                case R.id.wdmp_tv_wechat_friend:
                    mTypeShare = "wx_friends";
                    requestGet(SSAppNet.getInstance()
                                    .getActionShareSpecialTopic(
                                            "mobile/shares/specialTopic/"
                                                    + "getSpecialTopicShare/<targetApp>/<userId>/<topicId>/",
                                            mSpecialId, mTypeShare,
                                            SSApplication.getInstance()
                                                    .getAdminUser().uid),
                            WHAT_SPECIAL_GET_SHARE, true);
                    SSDetailShareDialog.getInstance().dismiss();
                    break;
                case R.id.wdcd_tv_copy:
                    SSDetailCommentDialog.getInstance().dismiss();
                    ClipboardManager clipboard = (ClipboardManager) mActivity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The comment text comes from the view tag and is trimmed before it is put on
                    // the clipboard.
                    clipboard.setText(v.getTag().toString().trim());
                    SSToastUtil.getInstance().showGreenOnTop(mActivity,
                            R.string.tip_copy_success);
                    break;
                case R.id.wdcd_tv_delete:
                    SSDetailCommentDialog.getInstance().dismiss();
                    // The tag holds the comment; after confirmation, its objId goes both into the
                    // delete URL and as the userCache value, which onSuccess uses to remove the
                    // row.
                    final NetHomeSpecialComment delComment = (NetHomeSpecialComment) v
                            .getTag();
                    if (delComment != null) {
                        SSGenerateDialog.getInstance()
                                .showOperationByOkCancel(mActivity,
                                        R.string.tip_is_ok_you_delete_comment,
                                        new SSDialogCallback() {

                                            @Override
                                            public void onClick(int id,
                                                                Object value) {
                                                if (id == SSDialogCallback.DIALOG_RIGHT) {
                                                    requestDelete(
                                                            SSHomeNet
                                                                    .getInstance()
                                                                    .getActionSpecialDoDelete(
                                                                            "topic/reply/<topicId>/<replyId>/<token>/",
                                                                            mSpecialId,
                                                                            delComment.objId,
                                                                            SSApplication
                                                                                    .getInstance()
                                                                                    .getAdminUser().token),
                                                            WHAT_SPECIAL_GET_DETAIL_COMMENT_DO_DELETE,
                                                            true, delComment.objId);

                                                }

                                            }
                                        });
                    }
                    break;
                case R.id.wdmp_tv_qq:
                    mTypeShare = "qq_friends";
                    requestGet(
                            SSAppNet.getInstance()
                                    .getActionShareSpecialTopic(
                                            "mobile/shares/specialTopic/"
                                                    + "getSpecialTopicShare/<targetApp>/<userId>/<topicId>/",
                                            mSpecialId, "qq_friends",
                                            SSApplication.getInstance()
                                                    .getAdminUser().uid),
                            WHAT_SPECIAL_GET_SHARE, true);
                    SSDetailShareDialog.getInstance().dismiss();
                    break;
                case R.id.wdmp_tv_qq_zone:
                    mTypeShare = "qq_zone";
                    requestGet(
                            SSAppNet.getInstance()
                                    .getActionShareSpecialTopic(
                                            "mobile/shares/specialTopic/"
                                                    + "getSpecialTopicShare/<targetApp>/<userId>/<topicId>/",
                                            mSpecialId, "qq_zone",
                                            SSApplication.getInstance()
                                                    .getAdminUser().uid),
                            WHAT_SPECIAL_GET_SHARE, true);
                    SSDetailShareDialog.getInstance().dismiss();
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Also reached from the empty adapter's click; setRefresh runs before mIsRefresh is set,
        // so it changes nothing while comments are shown and shows loading when none are.
        mEmptyAdapter.setType(EmptyAdapter.TYPE_REFRESH);
        setRefresh(true, false, false, false);
        // Page counters return to 0 and mIsRefresh makes the first returned page rebuild the
        // adapter instead of merging.
        mPageNum = 0;
        mCachePageNum = 0;
        mIsRefresh = true;
        mIsPage = true;
        init();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests page mPageNum with the refresh flag false and the current page tag; mIsPage
        // lets loadComment advance the counters once the page arrives.
        if (!ExIs.getInstance().isEmpty(mSpecialId)) {
            mIsPage = true;
            requestGet(
                    SSHomeNet.getInstance().getActionSpecialDetailComment(
                            "Systems/getTopicReply/<topicId>/<pageNo>/<token>/",
                            mSpecialId,
                            mPageNum,
                            SSApplication.getInstance().getAdminUser().token),
                    WHAT_SPECIAL_GET_DETAIL_COMMENT_LIST, false,
                    mCachePageNum + "");
        } else {
            mHandler.sendEmptyMessageDelayed(WHAT_MESSAGE_STOP_REFRESH, 20);
        }
    }
}

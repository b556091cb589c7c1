/*
 * Hosts a full-screen WebView that loads either a URL or an inline HTML string handed to start(),
 * and bridges page JavaScript to native screens through an object registered as webviewhandle.
 * exInitBundle reads the intent extras first; exInitView then configures the WebView and calls
 * init(), which appends generated query parameters to non-HTML targets and chooses how to load.
 * Page progress and toasts, whether requested by the page or by broadcasts, run through the base
 * class handler in exMessage, and the extra button and share dialog buttons arrive in onClick.
 * mTitles follows the page history so that back navigation can restore the previous title. File
 * inputs in the page open an image chooser, and onActivityResult hands its result to whichever
 * WebView callback is pending.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.core.SSContants;
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetObjBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionMain;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FamilyMemberActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSMarketUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Web
 */
public class AdminWebActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble, ExReceiveIble {

    /**
     * The class name also prefixes the action and extra keys below, so those keys belong to this
     * screen.
     */
    public static final String TAG = AdminWebActivity.class.getSimpleName();

    /**
     * Action sent by sendBroadcastRefreshAndToast and registered in onInitReceive; onReceive shows
     * a toast and can reload the page.
     */
    public static final String ACTION_RECEIVE_REFRESH_TOAST = TAG + ".action.refresh.toast";

    /**
     * Request code for the image chooser; onActivityResult passes a picked Uri only when the
     * result carries this code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1; // 上传处理

    /**
     * Handler codes; the toast and progress codes are handled in exMessage, and the toast code is
     * posted both by the JavaScript bridge and by onReceive.
     */
    private static final int WHAT_MSG_SHOW_TOAST = 10001;
    private static final int WHAT_MSG_SHOW_SHARE_ICON = 10002;
    private static final int WHAT_MSG_UPDATE_PROGRESS = 10003;

    /**
     * Request code for the call made by getDuiUrl; onInitNet and onSuccess switch on it.
     */
    private static final int WHAT_GET_USER_DUI_URL = 0x0004;

    /**
     * Pending callback from the openFileChooser overloads used below Lollipop; it is set once per
     * chooser and cleared after onActivityResult answers it.
     */
    private ValueCallback<Uri> mFilePathCallback; // 上传
    /**
     * Pending callback from onShowFileChooser on Lollipop and later; a new chooser answers any
     * older one with null before replacing it.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray; // 上传

    /**
     * 访问的地址类型：网络地址
     */
    public static final int TYPE_URL = 1;

    /**
     * 访问的地址类型：Html代码
     */
    public static final int TYPE_CONTENT = 2;

    /**
     * Only compared against mTypeUser in onClick, where this value makes the extra button open a
     * customer service chat instead of sharing.
     */
    public static final int TYPE_EXPORT_RULE = 3;

    /**
     * Keys for the extras read in exInitBundle; each is TAG followed by a suffix with no
     * separator.
     */
    public static final String EXTRA_INTENT_URL = TAG + "intent_url";
    public static final String EXTRA_INTENT_TYPE = TAG + "intent_type";
    public static final String EXTRA_INTENT_INTEGRAL_MALL = TAG + "intent_integral_mall";
    public static final String EXTRA_INTENT_TYPE_USER = TAG + "intent_type_user";
    public static final String EXTRA_INTENT_SINGLE_COLUMN = TAG + "intent_single_column";
    public static final String EXTRA_CLICK_SOURCE = TAG + "click_source";


    /**
     * Keys for the refresh-and-toast broadcast; onReceive falls back to status 1, which picks the
     * green toast in exMessage.
     */
    public static final String EXTRA_TOAST_STATUS = TAG + ".toast.status";
    public static final String EXTRA_TOAST_CONTENT = TAG + ".toast.content";
    public static final String EXTRA_TOAST_REFRESH = TAG + ".toast.refresh";

    /**
     * Filled by ViewInject from the layout returned by exInitLayout; exInitView uses these views
     * directly, so injection has to be complete before it runs.
     */
    @ViewInject(R.id.pb_web_loading)
    private ProgressBar mProgressBar;

    @ViewInject(R.id.pub_sfl_refresh)
    private SSRefreshLayout mSflRefresh;

    @ViewInject(R.id.aw_wv_content)
    private WebView mWvContent;

    /**
     * Parent from which onDestroy detaches the WebView before destroying it.
     */
    @ViewInject(R.id.root_layout)
    private ViewGroup rootView;

    /**
     * Target address, or the HTML markup itself for TYPE_CONTENT; init rewrites it in place with
     * generated parameters, and onSuccess swaps in a fetched URL.
     */
    private String mURL;
    private int mType;
    /**
     * Titles in the order onReceivedTitle reports them; goBack drops the last one and shows the
     * one before it.
     */
    private List<String> mTitles = new ArrayList<>();
    private int mTypeUser;
    /**
     * Share data cached by the page through setShareContent; while it is null the extra button
     * does nothing in share mode.
     */
    private NetObjBean mShareBean;
    private String mClickSource;
    private boolean mSingleColumn = false;
    /**
     * Latest progress from onProgressChanged, 0 to 100; the bar moves toward it in steps.
     */
    private int mProgress;
    /**
     * Set once onPageFinished fires; from then on setRefresh leaves the refresh layout alone.
     */
    private boolean mIsLoadingSuccess;

    /**
     * Same as the five-argument form with single-column layout off.
     */
    public static void start(Activity activity, String url, int type, String clickSource) {
        start(activity, url, type, false, clickSource);
    }

    /**
     * Packs the arguments into a Bundle and starts this activity; an empty clickSource is left
     * out, so mClickSource reads back as null and init passes null to getGenerateUrlParams.
     */
    public static void start(Activity activity, String url, int type, boolean singleColumn, String clickSource) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_INTENT_URL, url);
        bundle.putInt(EXTRA_INTENT_TYPE, type);
        bundle.putBoolean(EXTRA_INTENT_SINGLE_COLUMN, singleColumn);
        if (!ExIs.getInstance().isEmpty(clickSource)) {
            bundle.putString(EXTRA_CLICK_SOURCE, clickSource);
        }
        ExActivity.getInstance(activity).start(AdminWebActivity.class, bundle);
    }

    /**
     * Any screen can call this to make an open instance show a toast with the given status and,
     * when refresh is true, reload its page.
     */
    public static void sendBroadcastRefreshAndToast(Context context, int status, String content, boolean refresh) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TOAST_CONTENT, content);
        bundle.putBoolean(EXTRA_TOAST_REFRESH, refresh);
        bundle.putInt(EXTRA_TOAST_STATUS, status);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_RECEIVE_REFRESH_TOAST, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_web_no_title;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity for both listener roles it implements, ExNetIble and ExReceiveIble.
        initIble(this, this, null);

        Intent intent = getIntent();
        // Each extra is read only if present, so missing ones keep field defaults: mType stays 0,
        // not TYPE_URL, and init still treats that as a URL because it special-cases only
        // TYPE_CONTENT.
        if (intent != null && intent.hasExtra(EXTRA_INTENT_TYPE_USER))
            mTypeUser = intent.getIntExtra(EXTRA_INTENT_TYPE_USER, 0);
        if (intent != null && intent.hasExtra(EXTRA_INTENT_URL))
            mURL = intent.getStringExtra(EXTRA_INTENT_URL);
        if (intent != null && intent.hasExtra(EXTRA_INTENT_TYPE))
            mType = intent.getIntExtra(EXTRA_INTENT_TYPE, TYPE_URL);
        if (intent != null && intent.hasExtra(EXTRA_INTENT_SINGLE_COLUMN))
            mSingleColumn = intent.getBooleanExtra(EXTRA_INTENT_SINGLE_COLUMN, false);
        if (intent != null)
            mClickSource = intent.getStringExtra(EXTRA_CLICK_SOURCE);

        // Runs after every extra is read, so whatever SSMarketUtil returns here is the address
        // init loads.
        mURL = SSMarketUtil.getGoodsUrlIfLocal(this, mURL);
    }

    @Override
    protected void exInitView() {
        // Settings, clients and the bridge must be installed before init starts a load.
        initView();
        mIsLoadingSuccess = false;
        // Reset first because setRefresh does nothing once this flag is true; the call shows the
        // loading state with no retry listener.
        setRefresh(true, false, false);
        init();

        // The bar starts at zero; onProgressChanged raises mProgress and the handler steps the bar
        // toward it.
        mProgress = 0;
        mProgressBar.setProgress(mProgress);
    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {

            case WHAT_MSG_SHOW_TOAST:
                // arg1 equal to 1 selects the green toast, any other status the black one; msg.obj
                // must hold the text.
                if (msg.arg1 == 1)
                    SSToastUtil.getInstance().showGreenOnTop(this, (String) msg.obj);
                else
                    SSToastUtil.getInstance().showBlackOnTop(this, (String) msg.obj);
                break;

            case WHAT_MSG_UPDATE_PROGRESS:
                // Moves 5 points per tick, capped at mProgress, and reschedules every 30 ms until
                // it arrives. Example: bar at 60 with mProgress 72 goes 65, 70, 72 and stops.
                int progress = mProgressBar.getProgress() + 5;
                if (progress > mProgress) progress = mProgress;
                mProgressBar.setProgress(progress);
                // Fades the bar over its last 20 points: at 90 alpha is 0.5 and at 100 it is 0, so
                // a finished load leaves the bar invisible.
                if (progress > 80) {
                    mProgressBar.setAlpha((100 - progress) / 20f);
                } else {
                    mProgressBar.setAlpha(1f);
                }
                if (progress < mProgress) {
                    // Removing before posting keeps at most one tick queued even if
                    // onProgressChanged also posted one.
                    mHandler.removeMessages(WHAT_MSG_UPDATE_PROGRESS);
                    mHandler.sendEmptyMessageDelayed(WHAT_MSG_UPDATE_PROGRESS, 30);
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that isFastDoubleClick reports as too close to the previous one are dropped.
        if (!SSExtUtil.getInstance().isFastDoubleClick()) {
            switch (v.getId()) {

                case R.id.pub_tv_back:
                    goBack();
                    break;

                case R.id.pub_tv_close:
                    goClose();
                    break;

                case R.id.pub_tv_ext:
                    // With mTypeUser equal to TYPE_EXPORT_RULE the button opens a chat with the
                    // customer service id, or does nothing when there is none; otherwise it shares
                    // mShareBean.
                    if (mTypeUser == TYPE_EXPORT_RULE) {
                        if (SSNoticeUtil.getInstance().isCustomServiceExist()) {
                            ChatActivity.start(this, SSNoticeUtil.getInstance().getCustomServiceId(), 1);
                        }
                    } else {
                        if (mShareBean != null) {
                            // Without the authShare permission the user is sent to the validation
                            // screen instead of the share dialog.
                            if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authShare")) {
                                SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                            } else {
                                SSDetailShareDialog.getInstance().show(this);
                                // The wdmp_ cases below cast the clicked view's tag to NetObjBean,
                                // so they rely on the dialog tagging its buttons with the bean
                                // passed here.
                                SSDetailShareDialog.getInstance().setListener(this, mShareBean);
                            }
                        }
                    }
                    break;

                case R.id.wdmp_tv_wechat_friend: {
                    // Builds the share payload from the tagged bean; the page URL doubles as
                    // feedsId, the type is fixed to h5 and the user id comes from the admin user.
                    NetObjBean bean = (NetObjBean) v.getTag();

                    NetShareDataBean fShare = new NetShareDataBean();
                    fShare.obj.title = bean.title;         //标题
                    fShare.obj.desc = bean.desc;           //描述
                    fShare.obj.url = bean.url;             //链接
                    fShare.obj.image = bean.image;         //图片地址
                    fShare.share.feedsId = bean.url;       //反馈ID
                    fShare.share.feedsType = "h5";         //反馈类型
                    fShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                    UMengShare.getInstance(mActivity).shareWeChat(fShare);

                    SSDetailShareDialog.getInstance().dismiss();

                    // Logs the share click; all four share cases pass the same arguments.
                    SSClickUtil.clickEvent(this, 16, "分享", ExConvert.getInstance().getString2Int("906", 0));
                }
                break;

                case R.id.wdmp_tv_wechat_circles: {
                    NetObjBean bean = (NetObjBean) v.getTag();

                    NetShareDataBean cShare = new NetShareDataBean();
                    cShare.obj.title = bean.title;         //标题
                    cShare.obj.desc = bean.desc;           //描述
                    cShare.obj.url = bean.url;             //链接
                    cShare.obj.image = bean.image;         //图片地址
                    cShare.share.feedsId = bean.url;       //反馈ID
                    cShare.share.feedsType = "h5";         //反馈类型
                    cShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                    UMengShare.getInstance(mActivity).shareWeChatMoments(cShare);

                    SSDetailShareDialog.getInstance().dismiss();

                    SSClickUtil.clickEvent(this, 16, "分享", ExConvert.getInstance().getString2Int("906", 0));
                }
                break;

                case R.id.wdmp_tv_qq: {
                    NetObjBean bean = (NetObjBean) v.getTag();

                    NetShareDataBean qShare = new NetShareDataBean();
                    qShare.obj.title = bean.title;         //标题
                    qShare.obj.desc = bean.desc;           //描述
                    qShare.obj.url = bean.url;             //链接
                    qShare.obj.image = bean.image;         //图片地址
                    qShare.share.feedsId = bean.url;       //反馈ID
                    qShare.share.feedsType = "h5";         //反馈类型
                    qShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                    UMengShare.getInstance(mActivity).shareQQ(qShare);

                    SSDetailShareDialog.getInstance().dismiss();

                    SSClickUtil.clickEvent(this, 16, "分享", ExConvert.getInstance().getString2Int("906", 0));
                }
                break;

                case R.id.wdmp_tv_qq_zone: {
                    NetObjBean bean = (NetObjBean) v.getTag();

                    NetShareDataBean qzShare = new NetShareDataBean();
                    qzShare.obj.title = bean.title;         //标题
                    qzShare.obj.desc = bean.desc;           //描述
                    qzShare.obj.url = bean.url;             //链接
                    qzShare.obj.image = bean.image;         //图片地址
                    UMengShare.getInstance(mActivity).shareQZone(qzShare);

                    SSDetailShareDialog.getInstance().dismiss();

                    SSClickUtil.clickEvent(this, 16, "分享", ExConvert.getInstance().getString2Int("906", 0));
                }
                break;

            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to goBack, so it walks page history before the
        // screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWvContent != null) {
            try {
                // Detaches the WebView and removes the bridge before destroy(); an exception skips
                // the remaining teardown steps, but the fields below are still nulled.
                rootView.removeView(mWvContent);
                mWvContent.removeJavascriptInterface("webviewhandle");
                mWvContent.clearCache(false);
                mWvContent.clearHistory();
                mWvContent.removeAllViews();
                mWvContent.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nulling lets the null check in onReceive skip a reload on a destroyed view.
        mWvContent = null;
        mSflRefresh = null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Passes the resume on to the WebView; a failure in the reflective lookup is only
            // printed.
            Method method = mWvContent.getClass().getMethod("onResume");
            method.invoke(mWvContent, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWvContent.onResume();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Passes the pause on to the WebView; a failure in the reflective lookup is only
            // printed.
            Method method = mWvContent.getClass().getMethod("onPause");
            method.invoke(mWvContent, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWvContent.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Follows the same API split as the chrome client: below Lollipop the page used the
        // single-Uri callback, from Lollipop on the array callback.
        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            Uri result = null;
            // A cancelled result or another request code leaves result null, and the pending
            // callback still receives that null, which lets the page's file input finish.
            if (resultCode == RESULT_OK) {
                if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                    // Returns without answering anything when no callback is pending.
                    if (null == mFilePathCallback) return;
                    result = data == null ? null : data.getData();
                }
            }
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(result);
                // Cleared after answering because openFileChooser ignores new requests while this
                // field is set.
                mFilePathCallback = null;
            }
        } else {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                    if (null == mFilePathCallbackArray) return;
                    if (data != null) {
                        // Only the single data Uri is passed on; the chooser intent does not ask
                        // for multiple items, so an array of one fits.
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }
            if (mFilePathCallbackArray != null) {
                mFilePathCallbackArray.onReceiveValue(results);
                mFilePathCallbackArray = null;
            }
        }
    }

    /**
     * 初始化界面组件
     */
    private void initView() {
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings webSettings = mWvContent.getSettings();
        // Base layout is narrow columns with a wide viewport; single-column mode replaces the
        // algorithm and turns on overview mode so the page is fitted to the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // Saved passwords and form data are off, JavaScript and DOM storage are on for page
        // scripts that call the bridge, and LOAD_NO_CACHE sends every load to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (mSingleColumn) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }

        // Exposes a JavaScriptInterface to page scripts as webviewhandle; from API 17 on, only its
        // @JavascriptInterface methods are callable.
        mWvContent.addJavascriptInterface(new JavaScriptInterface(this), "webviewhandle");

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true, so the WebView does not load the URL itself, in every branch
                // except an empty URL or one equal to the current page, which get the default
                // load.
                boolean result = true;

                ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldOverrideUrlLoading url = " + url);

                if (ExIs.getInstance().isEmpty(url) || url.equals(view.getUrl())) {
                    result = false;
                } else if (url.contains(SSContants.WebMark.MARKET_DETAIL)) {
                    MarketWebActivity.start(mActivity, url, MarketWebActivity.TYPE_URL, "");
                } else if (url.startsWith("weixin://wap/pay")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (!startActivityIfNeeded(intent, -1)) {
                            SSToastUtil.getInstance().showBlackOnTop(AdminWebActivity.this, R.string.wechat_client_inavailable);
                        }
                    } catch (Exception e) {
                        ExLog.getInstance().e(TAG, "weixin pay failed1", e);
                        SSToastUtil.getInstance().showBlackOnTop(AdminWebActivity.this, R.string.wechat_client_inavailable);
                    }
                } else {
                    // Other links are loaded by hand after passing the view, URL and a fresh
                    // bridge to WebActivity.setBridge, the same step init takes for http and https
                    // targets.
                    WebActivity.setBridge(view, url, new JavaScriptInterface(AdminWebActivity.this));
                    view.loadUrl(url);
                }
                return result;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldInterceptRequest url = " + url);
                WebResourceResponse response = null;

                if (!url.contains(".html") && url.startsWith("file://")) {
                    String path = url.substring("file://".length());
                    File file = new File(path);
                    if (!file.exists()) {
                        int index = url.indexOf(File.separator + "market");
                        if (index > 0) {
                            url = SSApplication.getInstance().mServerHostUrl + url.substring(index);
                            ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldInterceptRequest new url = " + url);

                            // updateHtml is tried first with the remote URL and local path; only
                            // if it returns false is the resource streamed from the network with
                            // an empty MIME type, and a failure there falls back to default
                            // handling.
                            boolean result = SSMarketUtil.updateHtml(url, path);
                            if (!result) {
                                try {
                                    URL wUrl = new URL(url);
                                    URLConnection con = wUrl.openConnection();
                                    InputStream is = con.getInputStream();
                                    response = new WebResourceResponse("", "UTF-8", is);
                                } catch (Exception e) {
                                    response = null;
                                }
                            }
                        }
                    }
                }

                return response == null ? super.shouldInterceptRequest(view, url) : response;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Marks the first finished load; after that setRefresh never shows the refresh
                // layout again, even for later errors.
                mIsLoadingSuccess = true;
                if (mSflRefresh != null)
                    mSflRefresh.hide();
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Posts a tick only when none is queued, since the running tick loop reads the
                // newest mProgress each time.
                mProgress = newProgress;
                if (!mHandler.hasMessages(WHAT_MSG_UPDATE_PROGRESS))
                    mHandler.sendEmptyMessage(WHAT_MSG_UPDATE_PROGRESS);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                ExLog.getInstance().e(TAG + " ====> setWebChromeClient onReceivedTitle title = " + title);
                // Each reported title is appended, and goBack unwinds this list alongside the
                // history.
                setTitle(title);
                mTitles.add(title);
            }

            // Overloads matching the file chooser hooks WebChromeClient called before Lollipop,
            // which were not public API and so carry no @Override; all of them lead to the
            // two-argument form.
            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                openFileChooser(filePathCallback, "");
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
                // A request while one is pending is ignored, and acceptType is unused: the chooser
                // always asks for images.
                if (mFilePathCallback == null) {
                    mFilePathCallback = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "完成操作需要使用"),
                            FILE_CHOOSER_RESULT_CODE);
                }
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                openFileChooser(filePathCallback, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An older pending callback is answered with null first so that the earlier input
                // finishes before the new callback takes its place.
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"),
                        FILE_CHOOSER_RESULT_CODE);

                // Returning true tells the WebView this activity keeps the callback and will
                // answer it.
                return true;
            }
        });
    }

    /**
     * 初始化数据
     */
    private void init() {
        // An empty mURL loads nothing and leaves the loading state from exInitView showing.
        if (!ExIs.getInstance().isEmpty(mURL)) {
            // Generated parameters built from mClickSource are appended for every type except
            // TYPE_CONTENT, where mURL is markup rather than an address.
            if (mType != TYPE_CONTENT)
                mURL = ExString.getInstance().getGenerateUrl(mURL,
                    SSGenerateNet.getInstance().getGenerateUrlParams(mClickSource));
            ExLog.getInstance().e(TAG + " ====> init mURL = " + mURL);
            // With no network the bundled 404 asset page is shown, whatever the type.
            if (!NetUtils.hasNetwork(this)) {
                mWvContent.loadUrl("file:///android_asset/www/404.html");
            } else if (mType == TYPE_CONTENT) {
                // Inline HTML is loaded with an empty base URL.
                mWvContent.loadDataWithBaseURL("", mURL, "text/html", "utf-8", null);
            } else if (mURL.startsWith("http://") || mURL.startsWith("https://")) {
                WebActivity.setBridge(mWvContent, mURL, new JavaScriptInterface(this));
                mWvContent.loadUrl(mURL);
            } else if (mURL.startsWith("file://")) {
                mWvContent.loadUrl(mURL);
            } else {
                mWvContent.loadUrl(SSApplication.getInstance().mServerHostResUrl + mURL);
            }
        }
    }

    /**
     * 回退
     */
    private void goBack() {
        // Restores the previous title before navigating: with titles [A, B] it shows A and keeps
        // [A]; a list of one or none is left as it is.
        if (mTitles.size() > 1) {
            String title = mTitles.get(mTitles.size() - 2);
            setTitle(title);
            mTitles.remove(mTitles.size() - 1);
        }
        // With no history left the screen closes, which is how the back key finally exits.
        if (mWvContent.canGoBack()) {
            mWvContent.goBack();
        } else {
            goClose();
        }
    }

    /**
     * 关闭
     */
    private void goClose() {
        // Hides the keyboard through the decor view's window token when a decor exists, then also
        // through the base class helper, before finishing.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        hideSoftInput();
        this.finish();
    }

    /**
     * 设置刷新
     *
     * @param isLoading  是否正在读取中
     * @param isError    连接错误
     * @param isEmpty    是否有内容
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // Does nothing once a page has finished loading; before that, an error state makes the
        // main content a tap-to-retry that reruns init, and any other state clears that listener.
        if (!mIsLoadingSuccess) {
            if (isError) {
                mSflRefresh.getMainContent().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        init();
                    }
                });
            } else {
                mSflRefresh.getMainContent().setOnClickListener(null);
            }
            mSflRefresh.show();
            mSflRefresh.setVisibility(isLoading, isError, isEmpty);
        }
    }


    /**
     * 获取ID
     */
    private String getCurCommunityId() {
        // Returns an empty string when the user has no userInfo or community, so goToHomePage then
        // sees any non-empty community id as a different one.
        return SSApplication.getInstance().getAdminUser().userInfo != null &&
                SSApplication.getInstance().getAdminUser().userInfo.community != null ?
                SSApplication.getInstance().getAdminUser().userInfo.community.objId : "";
    }

    /**
     * 获取兑换连接
     */
    private void getDuiUrl() {
        // Requests a URL with the user's token; onSuccess replaces mURL with it and calls init to
        // load it.
        requestGet(SSUserNet.getInstance().getMyAppStatistics("score/getDuibaUrl/<token>/",
                SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_USER_DUI_URL, true);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Extra parameters are supplied only for WHAT_GET_USER_DUI_URL; other codes get null.
        Map<String, String> map = null;
        switch (what) {

            case WHAT_GET_USER_DUI_URL:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;

        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only status 1 counts as success; net.data is turned back into JSON with Gson and
            // converted to a String to become the new URL.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_USER_DUI_URL:
                        mURL = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), String.class);
                        init();
                        break;
                }
            } else {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    // A non-success status shows the server message as a toast; an unparsable body
                    // is only logged and an empty one is ignored.
                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Failures are only logged, so the page keeps whatever it is showing.
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_RECEIVE_REFRESH_TOAST};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE_REFRESH_TOAST.equals(action)) {
            boolean isRefresh = intent.getBooleanExtra(EXTRA_TOAST_REFRESH, false);
            String content = intent.getStringExtra(EXTRA_TOAST_CONTENT);
            // The toast is posted through the handler only for non-empty content; the reload is
            // decided separately, so a broadcast can refresh without a toast.
            if (!ExIs.getInstance().isEmpty(content)) {
                int status = intent.getIntExtra(EXTRA_TOAST_STATUS, 1);
                Message msg = Message.obtain();
                msg.what = WHAT_MSG_SHOW_TOAST;
                msg.arg1 = status;
                msg.obj = content;
                mHandler.sendMessage(msg);
            }
            if (isRefresh && mWvContent != null) {
                mWvContent.reload();
            }
        }
    }

    /**
     * Bridge registered as webviewhandle; the WebView calls these methods on a background thread
     * rather than the UI thread, which is why toast requests are posted through mHandler.
     */
    final class JavaScriptInterface {

        /**
         * The activity given at construction; the enclosing screen is also reached directly
         * through AdminWebActivity.this.
         */
        private Activity mActivity;

        JavaScriptInterface(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void goToVcommitSelect() {
            ExLog.getInstance().d("goToVcommitSelect");
            SSAuthValidateUtil.getInstance().startActivityV(mActivity);
        }

        @JavascriptInterface
        public void goToVCommit() {
            ExLog.getInstance().d("goToVCommit");
            SSAuthValidateUtil.getInstance().startActivityVDirect(mActivity);
        }

        @JavascriptInterface
        public void goToPeronalPage(String uid) {
            PersonInformationActivity.start(AdminWebActivity.this, uid, "", "");
        }

        @JavascriptInterface
        public void contactCreatedUser(String object) {
            // Parses the creator JSON; the current user's own id opens the profile, anyone else
            // opens a chat using the first image as avatar, or an empty string when there are
            // none.
            NetCreateUser creator = ExConvert.getInstance().getString2Cls(object, NetCreateUser.class);
            if (creator != null) {
                if (creator.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
                    PersonInformationActivity.start(AdminWebActivity.this, creator.objId, "", "");
                } else {
                    String imageURL = creator.images != null && !creator.images.isEmpty() ? creator.images.get(0).imageURL : "";
                    ChatActivity.start(AdminWebActivity.this, creator.huanxinUserName, creator.objId, imageURL, creator.nickName);
                    ExLog.getInstance().d(TAG, "contactCreatedUser" + object);
                }
            }
        }

        @JavascriptInterface
        public void shareGoodsDetail(String title, String desc, String imageUrl, String shareUrl) {
            ExLog.getInstance().d(TAG, "shareGoodsDetail" + title);
            // Builds a one-off bean and opens the dialog at once, without caching it in mShareBean
            // and without decoding the URL as setShareContent does.
            NetObjBean bean = new NetObjBean();
            bean.title = title;
            bean.image = imageUrl;
            bean.desc = desc;
            bean.url = shareUrl;

            if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authShare")) {
                SSAuthValidateUtil.getInstance().startActivityV(mActivity);
            } else {
                SSDetailShareDialog.getInstance().show(AdminWebActivity.this);
                SSDetailShareDialog.getInstance().setListener(AdminWebActivity.this, bean);
            }
        }

        @JavascriptInterface
        public void goToInvitePage(String uid) {
            ExLog.getInstance().d(TAG, "checkGoodsFollowup:" + uid);
            // uid is only logged; the invite screen is opened with the fixed source value "906".
            InventingGiftActivity.start(AdminWebActivity.this, "906");
        }

        /**
         * 问题详情界面
         *
         * @param questionId    问题ID
         * @param createdBy     建立者
         * @param category      分组类别
         */
        @JavascriptInterface
        public void goToQuestionDetail(String questionId, String createdBy, String category) {
            // Only questionId is passed on; createdBy and category are accepted to match the
            // page's call.
            DetailPublicQuestionActivity.start(AdminWebActivity.this, "", questionId, "906");
        }

        @JavascriptInterface
        public void showToast(String content, int status) {
            // status follows exMessage: 1 gives the green toast, any other value the black one.
            if (mActivity != null) {
                Message msg = Message.obtain();
                msg.what = WHAT_MSG_SHOW_TOAST;
                msg.arg1 = status;
                msg.obj = content;
                mHandler.sendMessage(msg);
            }
        }

        /**
         * 设置分享信息，缓存起来，弹出分享对话框时使用
         */
        @JavascriptInterface
        public void setShareContent(String title, String desc, String imageUrl, String shareUrl) {
            ExLog.getInstance().d(TAG, "setShareContent" + title);
            mShareBean = new NetObjBean();
            mShareBean.title = title;
            mShareBean.image = imageUrl;
            mShareBean.desc = desc;
            // Only the share URL is percent-decoded before the bean is cached for the extra
            // button.
            mShareBean.url = Uri.decode(shareUrl);

            if (mActivity != null) {
                mHandler.sendEmptyMessage(WHAT_MSG_SHOW_SHARE_ICON);
            }
        }

        /**
         * 查看图片
         *
         * @param images   图片数组
         * @param index    选择索引
         */
        @JavascriptInterface
        public void showImage(String images, String index) {
            if (!ExIs.getInstance().isEmpty(images)) {
                // Splits a comma-separated URL list and parses index with 0 as fallback. Example:
                // "a.jpg,b.jpg" with "1" opens the viewer on b.jpg; a string of only commas splits
                // to an empty array and opens nothing.
                String[] strings = images.split(",");
                if (strings.length > 0) {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.addAll(Arrays.asList(strings));

                    DetailImageActivity.start(AdminWebActivity.this, ExConvert.getInstance().getString2Int(index, 0), urls);
                }
            }
        }

        /**
         * 前往到指定小区
         *
         * @param communityId    小区ID
         * @param groupId        用户所在的组ID
         */
        @JavascriptInterface
        public void goToHomePage(String communityId, String groupId) {
            // Both ids: the current community opens the group screen, another community is
            // switched to by broadcast. Community only: broadcast only when it differs from the
            // current one. Group only: opens the group screen. Neither: nothing.
            if (!ExIs.getInstance().isEmpty(communityId) && !ExIs.getInstance().isEmpty(groupId)) {
                if (communityId.equals(getCurCommunityId())) {
                    FamilyMemberActivity.start(AdminWebActivity.this, groupId);
                } else {
                    FragmentQuestionMain.sendBroadcastChangeCommunity(AdminWebActivity.this, communityId, groupId);
                }
            } else if (!ExIs.getInstance().isEmpty(communityId)) {
                if (!communityId.equals(getCurCommunityId())) {
                    FragmentQuestionMain.sendBroadcastChangeCommunity(AdminWebActivity.this, communityId, groupId);
                }
            } else if (!ExIs.getInstance().isEmpty(groupId)) {
                FamilyMemberActivity.start(AdminWebActivity.this, groupId);
            }
        }

        /**
         * 用户前往到自己所在的层级组详细界面
         * @param groupId  层级组ID值
         */
        @JavascriptInterface
        public void goToGroupInfo(String groupId) {
            if (!ExIs.getInstance().isEmpty(groupId)) {
                FamilyMemberActivity.start(AdminWebActivity.this, groupId);
            }
        }

        /**
         * 问题分享界面
         * @param topicId          分享话题的ID值
         * @param title            分享话题的主题
         */
        @JavascriptInterface
        public void sendTopic(String topicId, String title) {
            // Opens the publish screen in "share" mode, passing the tab_share and hint_share
            // strings with the topic id and title from the page.
            QuestionPublicSendActivity.start(mActivity, getResources().getString(R.string.tab_share),
                    getResources().getString(R.string.hint_share), "share", topicId, title);
        }

        /**
         * 直接关闭
         */
        @JavascriptInterface
        public void finish() {
            // Lets the page close the screen directly, without the keyboard hiding that goClose
            // does.
            mActivity.finish();
        }
    }
}

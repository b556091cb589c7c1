package com.selvoza.android.sixsixneighborhoods.ui.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSMarketUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class MarketMainFragment extends SSBaseFragment implements ExNetIble, ExReceiveIble, View.OnClickListener {
    public static final String TAG = MarketMainFragment.class.getSimpleName();
    /**
     * The static helpers send this action and onInitReceive registers it. A broadcast with extras
     * makes onReceive rebuild the WebView; one without extras only reloads the current page.
     */
    public static final String ACTION_RECEIVE_MARKET_RELOAD = TAG + "receive_market_pub";
    public static final String EXTRA_TYPE = TAG + ".type";
    private static final int WHAT_MSG_UPDATE_PROGRESS = 10001;
    private final static int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * Because it is static, sendBroadcastMarketReload(Context,int) sets it even when no fragment
     * is alive. A fragment created later still picks up type 2 in init, which then resets it to 1.
     */
    private static int itemType = 1;
    @ViewInject(R.id.wv_market_main)
    private RelativeLayout mContentContainer;
    private WebView mWvContent;
    @ViewInject(R.id.pub_title_bar)
    private SSTittleBar mTitleBar;
    @ViewInject(R.id.iv_add_market_main)
    private ImageView mIvAdd;
    @ViewInject(R.id.input_container_layout)
    private ViewGroup mRootView;
    @ViewInject(R.id.pb_web_loading)
    private ProgressBar mProgressBar;
    /**
     * Target progress from 0 to 100 reported by the chrome client. The bar's shown value lags
     * behind it and catches up in steps in exMessage.
     */
    private int mProgress;

    /**
     * Pending upload callbacks, one for the legacy openFileChooser path and one for
     * onShowFileChooser. Each is answered once in onActivityResult and then set back to null.
     */
    private ValueCallback<Uri> mFilePathCallback;
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    private String mCameraPhotoPath;
    private int mItemType = 1; // 二手 和 版商 的类型


    public static void sendBroadcastMarketReload(Context context) {
        ExAndroid.getInstance(context).sendBroadcast(ACTION_RECEIVE_MARKET_RELOAD, null);
    }

    public static void sendBroadcastMarketReload(Context context , int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE , type);
        // The type is written to the static field as well as the bundle, so init sees it even if
        // the broadcast arrives before the fragment is ready.
        itemType = type;
        ExAndroid.getInstance(context).sendBroadcast(ACTION_RECEIVE_MARKET_RELOAD, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_market_main;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
    }

    @Override
    protected void exInitView(View rootView) {
        mTitleBar.setTitle(R.string.fmh_second_hand, true);

        mTitleBar.getBack().setVisibility(View.GONE);
        // The search button is hidden but still gets its background and listener, so making it
        // visible is enough for onClick to open the search page.
        mTitleBar.getExt().setVisibility(View.GONE);
        mTitleBar.getExt().setBackgroundResource(R.drawable.view_bar_search);
        mTitleBar.getExt().setOnClickListener(this);

        mTitleBar.getLine().setVisibility(View.GONE);

        // Resets the progress to zero so the first stepping message starts from an empty bar.
        mProgress = 0;
        mProgressBar.setProgress(mProgress);

        initContentView();

        mIvAdd.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {
        init();
    }

    /**
     * Description:初始化内容视图 TempWebView
     */
    public void initContentView() {

        // Each call creates a new WebView and empties the container first, so onReceive can swap
        // one in. The caller must keep the old reference to destroy it afterward.
        mWvContent = new WebView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentContainer.removeAllViews();
        mContentContainer.addView(mWvContent, params);

        mWvContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(true);

        // Together with clearCache in init, this means every load is fetched again instead of
        // being served from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        // Returning false leaves every touch to the WebView's own handling.
        mWvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        
        // The bridge is registered as "webviewhandle", and changeContent removes it under the same
        // name, so the two strings must change together.
        mWvContent.addJavascriptInterface(new JavaScriptInterface(mActivity), "webviewhandle");

        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defaults to true, so the WebView does not load the URL itself; it is handed to
                // another activity instead.
                boolean overrideUrlLoading = true;
                ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldOverrideUrlLoading url = " + url);

                SSMarketUtil.checkRemoteUrl(mActivity, url);


                // Only email addresses or the URL already shown stay in this WebView. URLs
                // containing MARKET_DETAIL open MarketWebActivity, and every other URL opens
                // WebActivity after checkLocalUrl.
                if (ExIs.getInstance().isEmail(url) || url.equals(view.getUrl())) {
                    overrideUrlLoading = false;
                } else if (url.contains(SSMarketUtil.MARKET_DETAIL)) {
                    MarketWebActivity.start(mActivity, url, MarketWebActivity.TYPE_URL, ""); // 查看详情等 使用新的webview
                } else {
                    SSMarketUtil.checkLocalUrl(mActivity, url);
                    WebActivity.start(mActivity, url, WebActivity.TYPE_URL, "");
                }

                return overrideUrlLoading;
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 拦截本地资源，如果不存在则判断是否是本地资源，尝试更新
                ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldInterceptRequest url = " + url);

                if (!url.contains(".html") && url.startsWith("file://")) {
                    String path = url.substring("file://".length());

                    File f = new File(path);
                    if (!f.exists()) {
                        int index = url.indexOf(File.separator + "market");
                        // Needs a "/market" segment after the start. The part from that segment on
                        // is appended to the server host, so the local tree mirrors the server
                        // layout, for example host + "/market/a.png".
                        if (index > 0) {
                            // 尝试更新
                            url = SSApplication.getInstance().mServerHostUrl + url.substring(index);
                            ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldInterceptRequest new url = " + url);
                            boolean success = SSMarketUtil.updateHtml(url, path);
                            if (!success) {
                                // If saving the server copy fails, the resource is streamed
                                // straight from the server URL. Any exception falls through to the
                                // default handling below.
                                try {
                                    URL aURL = new URL(url);
                                    URLConnection conn = aURL.openConnection();
                                    InputStream is = conn.getInputStream();

                                    WebResourceResponse response = new WebResourceResponse("", "UTF-8", is);
                                    return response;
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Records the completion time in SSMarketUtil's shared instance, and shows the
                // refresh button only after a page has finished at least once.
                SSMarketUtil.getInstance().refreshTime = System.currentTimeMillis();
                mIvAdd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ExLog.getInstance().e(TAG, "onReceivedError errorCode=" + errorCode + ";description=" + description + ";failingUrl=" + failingUrl);
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                mProgress = newProgress;

                // Only one update message is queued at a time. exMessage keeps the loop running
                // itself, so later progress changes only need to update mProgress.
                if (!mHandler.hasMessages(WHAT_MSG_UPDATE_PROGRESS)) {
                    mHandler.sendEmptyMessage(WHAT_MSG_UPDATE_PROGRESS);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                ExLog.getInstance().e(TAG + " ====> setWebChromeClient onReceivedTitle title = " + title);
            }

            // 旧版 WebView 的文件选择回调
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // Only one legacy request is tracked. While mFilePathCallback is set, later
                // requests start no chooser.
                if (mFilePathCallback == null) {
                    mFilePathCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
                }
            }

            // Both overloads delegate to the two-argument version, so accept type and capture are
            // ignored and the chooser always asks for images.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A request that is still pending gets null before it is replaced, so the page is
                // not left waiting. Returning true tells the WebView that the app will answer the
                // callback.
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
                return true;
            }

        });
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MSG_UPDATE_PROGRESS:
                // Steps the bar by 5 per message, capped at mProgress. With mProgress at 50,
                // starting from 0, it takes 10 messages about 30 ms apart.
                int progress = mProgressBar.getProgress() + 5;
                if (progress > mProgress) {
                    progress = mProgress;
                }

                mProgressBar.setProgress(progress);

                // Fades the bar above 80 with alpha (100 - p) / 80. At 81 the alpha is about 0.24,
                // at 90 it is 0.125, and at 100 it is 0.
                if (progress > 80) {
                    mProgressBar.setAlpha((100 - progress) / 80f);
                } else {
                    mProgressBar.setAlpha(1f);
                }

                if (progress < mProgress) {
                    // Any queued duplicate is removed before re-posting, so exactly one delayed
                    // step stays pending while the bar is behind.
                    mHandler.removeMessages(WHAT_MSG_UPDATE_PROGRESS);
                    mHandler.sendEmptyMessageDelayed(WHAT_MSG_UPDATE_PROGRESS, 30);
                }
                break;
        }
    }

    private void init() {// 加载数据

        // 从版商二手进入时取一次类型 2，随后静态值复位为 1
        if(itemType == 2) {
            mItemType = itemType;
            itemType = 1;
        }

        // Session cookies are removed and the cache cleared before every load, including reloads
        // triggered from onReceive.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        mWvContent.clearCache(true);

        boolean isLoadLocal = false;
        File f = getActivity().getFilesDir();
        if (f != null && f.exists()) {
            // The index path is filesDir + MARKET_ROOT + separator + MARKET_INDEX_PATH, the same
            // target the background download writes to.
            final File indexDir = new File(f.getAbsolutePath() + SSMarketUtil.MARKET_ROOT + File.separator + SSMarketUtil.MARKET_INDEX_PATH);
            if (indexDir.exists()) {
                // 加载本地资源
                String mURL = "file://" + indexDir.getAbsolutePath();
                // Local and remote loads get the same generated query parameters plus itemType,
                // either 1 or 2.
                Map<String, String> params = SSGenerateNet.getInstance().getGenerateUrlParams();
                params.put("itemType", String.valueOf(mItemType));

                mURL = ExString.getInstance().getGenerateUrl(mURL, params);
                Log.d("market_debug", "url:" + mURL);
                mWvContent.loadUrl(mURL);

                isLoadLocal = true;
            } else {
                //判断本地文件是否存在，不存在则判断是否是下载本地资源，尝试下载
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = SSApplication.getInstance().mServerHostUrl + File.separator + SSMarketUtil.MARKET_INDEX_PATH;
                        SSMarketUtil.updateHtml(url, indexDir.getAbsolutePath());
                    }
                }).start();
            }
        }

        // Also reached when getFilesDir returns null or a directory that does not exist.
        if (!isLoadLocal) {
            String mURL = SSApplication.getInstance().mServerHostUrl + File.separator + SSMarketUtil.MARKET_INDEX_PATH;
            Map<String, String> params = SSGenerateNet.getInstance().getGenerateUrlParams();
            params.put("itemType", String.valueOf(mItemType));
            mURL = ExString.getInstance().getGenerateUrl(mURL, params);
            mWvContent.loadUrl(mURL);
        }
    }

    /**
     * Detaches the WebView from the container before destroying it. Exceptions are caught so that
     * cleanup cannot interrupt onDestroy or onReceive.
     */
    private void changeContent(WebView wv) {
        try {
            if (wv != null) {
                mContentContainer.removeView(wv);
                wv.removeJavascriptInterface("webviewhandle");
                wv.clearCache(false);
                wv.clearHistory();
                wv.removeAllViews();
                wv.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        changeContent(mWvContent);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Pauses and resumes the current WebView along with the fragment. Failures are only
            // printed.
            mWvContent.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mWvContent.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No network requests are made from this fragment, so these callbacks do nothing.
     */
    @Override
    public Map<String, String> onInitNet(int what) {
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
    }

    @Override
    public void onError(int what, int statusCode, String error, String userDef) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pub_tv_ext:
                // Records click event 78, then opens the goods search page in WebActivity with the
                // "702" argument.
                SSClickUtil.clickEvent(mActivity, 78,"点击集市搜索（放大镜）");
                WebActivity.start(mActivity, SSMarketUtil.getGoodsSearchHtmlPath(), WebActivity.TYPE_URL, "702");
                break;

            case R.id.iv_add_market_main:
                // isFastClick drops rapid repeat taps. An accepted tap reloads the page and spins
                // the button 360 degrees around its center over 500 ms.
                if (!Utility.isFastClick()) {
                    if (mWvContent != null) {
                        mWvContent.reload();
                    }

                    RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    v.startAnimation(animation);
                }
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_RECEIVE_MARKET_RELOAD};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // The isAdded check ignores broadcasts that arrive after the fragment is detached.
        if (action.equals(ACTION_RECEIVE_MARKET_RELOAD) && isAdded()) {
            if (mWvContent != null) {
                if (bundle != null) {
                    int type = bundle.getInt(EXTRA_TYPE, 1);
                    // Any value other than 2, including a missing extra, becomes 1.
                    mItemType = type == 2 ? 2 : 1;

                    // Order matters. The old view is kept, a new one is built, which empties the
                    // container, the new one is loaded, and only then is the old one destroyed.
                    WebView oldWv = mWvContent;
                    initContentView();
                    init();

                    changeContent(oldWv);
                } else {
                    mWvContent.reload();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Before Lollipop, the answer goes to the single-Uri callback from openFileChooser; from
        // Lollipop on, it goes to the array callback from onShowFileChooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Uri result = null;
            // On cancel or another request code, the result stays null but is still delivered.
            // This closes the page's request and clears the field, so the next chooser can start.
            if (resultCode == Activity.RESULT_OK && requestCode == FILE_CHOOSER_RESULT_CODE) {
                if (mFilePathCallback == null) {
                    return;
                }
                result = intent.getData();
            }
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(result);
                mFilePathCallback = null;
            }

        } else {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && requestCode == FILE_CHOOSER_RESULT_CODE) {
                if (mFilePathCallbackArray == null) {
                    return;
                }
                // With no returned intent, the answer falls back to mCameraPhotoPath when it is
                // set. Otherwise the chosen item's data string becomes the single result.
                if (intent == null) {
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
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
     * 二手，版商，H5主页里面的一些按钮点击事件Javascript交互类
     */
    final class JavaScriptInterface {

        /**
         * The activity passed in at construction; it is used to start the flows and to call
         * finish.
         */
        private Activity mActivity;

        JavaScriptInterface(Activity context) {
            mActivity = context;
        }

        @JavascriptInterface
        public void clickOnAndroid() {
            ExLog.getInstance().d("clickOnAndroid");
            SSAuthValidateUtil.getInstance().startActivityV(mActivity);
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
        public void finish(){
            mActivity.finish();
        }

    }
}

/*
 * Shows web pages or HTML markup in a WebView and lets those pages call back into the app. The
 * static start helpers pack the target into a Bundle; exInitBundle reads it back, and exInitView
 * sets up the WebView through initView. It then either loads at once through init, or first asks
 * the server for a URL (getDuiUrl, then onSuccess, then init). The WebView client callbacks drive
 * the title stack, the close button and a progress bar animated by mHandler messages. The
 * picked-file results come back through onActivityResult. Page scripts reach JavaScriptInterface
 * under the name "webviewhandle", which setBridge attaches only for the app's own hosts and local
 * content.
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
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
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
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity WebView页面
 */
public class WebActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble, ExReceiveIble {

    /**
     * Every action and extra key is TAG plus a suffix. The intent keys have no dot between the two
     * parts, so EXTRA_INTENT_URL is "WebActivityintent_url", while the toast keys read
     * "WebActivity.toast.status".
     */
    public static final String                  TAG                                         = WebActivity.class.getSimpleName();

    // region BroadcastReceive
    public static final String                  ACTION_RECEIVE_REFRESH_TOAST                = TAG + ".action.refresh.toast";
    // endregion

    public static final String                  EXTRA_INTENT_URL                            = TAG + "intent_url";
    /**
     * Holds TYPE_URL or TYPE_CONTENT and picks how init loads mURL.
     */
    public static final String                  EXTRA_INTENT_TYPE                           = TAG + "intent_type";
    /**
     * Only the exact value "integralMall" makes exInitView fetch the URL from the server instead
     * of loading mURL.
     */
    public static final String                  EXTRA_INTENT_INTEGRAL_MALL                  = TAG + "intent_integral_mall";
    /**
     * Compared with TYPE_EXPORT_RULE in exInitView, onClick and shouldOverrideUrlLoading to choose
     * between the contact button and the share button.
     */
    public static final String                  EXTRA_INTENT_TYPE_USER                      = TAG + "intent_type_user";

    /**
     * When true, initView switches the layout to a single column and fits the page to the screen
     * width.
     */
    public static final String                  EXTRA_INTENT_SINGLE_COLUMN                  = TAG + "intent_single_column";

    /**
     * Passed into the URL parameters that init appends. It is stored only when it is non-empty.
     */
    public static final String                  EXTRA_CLICK_SOURCE                          = TAG + "click_source";

    /**
     * The three toast keys are written by sendBroadcastRefreshAndToast and read in onReceive. A
     * status of 1 gives the green toast; any other value gives the black one.
     */
    public static final String                  EXTRA_TOAST_STATUS                          = TAG + ".toast.status";
    public static final String                  EXTRA_TOAST_CONTENT                         = TAG + ".toast.content";
    public static final String                  EXTRA_TOAST_REFRESH                         = TAG + ".toast.refresh";

    // region 页面Message
    private static final int                    WHAT_MSG_SHOW_TOAST                         = 10001;
    /**
     * Sent from the bridge thread after setShareContent, so that the share button is shown from
     * exMessage.
     */
    private static final int                    WHAT_MSG_SHOW_SHARE_ICON                    = 10002;
    /**
     * Each of these messages moves the progress bar one step toward mProgress and reschedules
     * itself until the bar reaches it.
     */
    private static final int                    WHAT_MSG_UPDATE_PROGRESS                    = 10003;
    // endregion

    // region 接口调用

    private static final int                    WHAT_GET_USER_DUI_URL                       = 4;    // 接口调用：获取用户积分兑礼链接

    // endregion
    public static final int TYPE_URL = 1; // 连接访问：URL
    /**
     * With this type, mURL holds HTML markup rather than an address. It is loaded as data, and no
     * query parameters are appended.
     */
    public static final int TYPE_CONTENT = 2; // 连接访问：Content
    /**
     * A value for mTypeUser, not for mType. It turns the right-hand button into a contact button
     * in place of the share button.
     */
    public static final int TYPE_EXPORT_RULE                                                = 3;

    /**
     * Request code for the image picker. onActivityResult only accepts a result carrying this
     * code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * Single-Uri callback for the openFileChooser path. A new picker opens only while this is
     * null, so it must be cleared after each result.
     */
    private ValueCallback<Uri> mFilePathCallback;
    /**
     * Array callback for onShowFileChooser. It is answered and then nulled in onActivityResult.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    private String mCameraPhotoPath;

    /**
     * Stays 0 when the extra is missing, which sends every switch on it to its default case.
     */
    private int                                 mTypeUser;          // 用户类型
    /**
     * Rewritten in three places: by getGoodsUrlIfLocal in exInitBundle, by the parameter step in
     * init, and by the server reply in onSuccess.
     */
    private String                              mURL;               // URL或者Content的值
    private String integralMall;
    /**
     * Keeps 0 when the extra is absent, as with the integral-mall start. init treats any value
     * other than TYPE_CONTENT as a URL.
     */
    private int                                 mType;              // 跳转类型：1：URL、2：Content
    /**
     * Becomes true at the first onPageFinished. From then on, setRefresh no longer changes the
     * refresh layout.
     */
    private boolean mIsLoadingSuccess;

    /**
     * The WebView is taken out of this container in onDestroy before it is destroyed.
     */
    @ViewInject(R.id.root_layout)
    private ViewGroup rootView;
    @ViewInject(R.id.pub_tv_back)
    private TextView                            mTvBack;            // 返回
    @ViewInject(R.id.pub_tv_close)
    private TextView                            mTvClose;           // 关闭
    @ViewInject(R.id.pub_tv_title)
    private TextView                            mTvTitle;           // 名称
    @ViewInject(R.id.pub_tv_ext)
    private TextView mTvExt;            // Right
    @ViewInject(R.id.aw_wv_content)
    private WebView                             mWvContent;         // 载体
    @ViewInject(R.id.pub_sfl_refresh)
    private SSRefreshLayout     mSflRefresh;        // 容器
    @ViewInject(R.id.pb_web_loading)
    private ProgressBar         mProgressBar;       // 加载框
    /**
     * Target progress reported by WebChromeClient. The bar itself trails behind it in steps of 5.
     */
    private int                 mProgress;          // 加载进度 0-100

    /**
     * Filled only by the page through setShareContent. While it is null, tapping the share button
     * does nothing.
     */
    private NetObjBean          mShareBean;         // 分享内容

    /**
     * Stack of page titles in the order they arrive. goBack drops the top one and shows the one
     * below it. A page that reports its title twice adds two entries.
     */
    private List<String>        mTitles             = new ArrayList<>();

    /**
     * Read from EXTRA_INTENT_SINGLE_COLUMN; stays false when the extra is missing.
     */
    private boolean             mSingleColumn       = false;
    // region 外部调用
    private String              mClickSource;
    // endregion

    /**
     * 方法：启动Activity：WebActivity
     * 
     * @param context
     * @param integralMall
     */
    public static void start(Activity context, String integralMall) {
        // Puts no URL or type in the Bundle, so mType stays 0 and mURL is first set by the server
        // reply in onSuccess.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_INTENT_INTEGRAL_MALL, integralMall);
        ExActivity.getInstance(context).start(WebActivity.class, bundle);
    }

    /**
     * Same as the five-argument form, with the single-column layout turned off.
     */
    public static void start(Activity context, String url, int type, String clickSource) {
        start(context, url, type, false, clickSource);
    }

    public static void start(Activity context, String url, int type, boolean singleColumn, String clickSource) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_INTENT_URL, url);
        bundle.putInt(EXTRA_INTENT_TYPE, type);
        bundle.putBoolean(EXTRA_INTENT_SINGLE_COLUMN, singleColumn);
        // Leaving out an empty source makes exInitBundle read null for it.
        if (!ExIs.getInstance().isEmpty(clickSource)) {
            bundle.putString(EXTRA_CLICK_SOURCE, clickSource);
        }
        ExActivity.getInstance(context).start(WebActivity.class, bundle);
    }

    /**
     * 方法：启动Activity：WebActivity
     * 
     * @param context
     * @param url
     * @param type
     * @param typeUser
     * @param clickSource
     */
    public static void start(Activity context, String url, int type, int typeUser, String clickSource) {
        // This form sets no single-column flag, so mSingleColumn stays false.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_INTENT_URL, url);
        bundle.putInt(EXTRA_INTENT_TYPE, type);
        bundle.putInt(EXTRA_INTENT_TYPE_USER, typeUser);
        if (!ExIs.getInstance().isEmpty(clickSource)) {
            bundle.putString(EXTRA_CLICK_SOURCE, clickSource);
        }
        ExActivity.getInstance(context).start(WebActivity.class, bundle);
    }

    /**
     * Every WebActivity that has registered ACTION_RECEIVE_REFRESH_TOAST gets this. It shows the
     * toast only when content is non-empty and reloads the page only when isRefresh is true.
     */
    public static void sendBroadcastRefreshAndToast(Context context,int status, String content, boolean isRefresh) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TOAST_CONTENT, content);
        bundle.putBoolean(EXTRA_TOAST_REFRESH, isRefresh);
        bundle.putInt(EXTRA_TOAST_STATUS,status);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_RECEIVE_REFRESH_TOAST, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);

        Intent intent = getIntent();
        // Each extra is read only when present, so the field defaults stay in place for any that
        // are missing.
        if ((null != intent) && intent.hasExtra(EXTRA_INTENT_TYPE_USER)) {
            mTypeUser = intent.getIntExtra(EXTRA_INTENT_TYPE_USER, 0);
        }

        if ((null != intent) && intent.hasExtra(EXTRA_INTENT_URL)) {
            mURL = intent.getStringExtra(EXTRA_INTENT_URL);
        }
        if ((null != intent) && intent.hasExtra(EXTRA_INTENT_TYPE)) {
            mType = intent.getIntExtra(EXTRA_INTENT_TYPE, 1);
        }
        if ((null != intent) && intent.hasExtra(EXTRA_INTENT_INTEGRAL_MALL)) {
            integralMall = intent.getStringExtra(EXTRA_INTENT_INTEGRAL_MALL);
        }

        if ((null != intent) && intent.hasExtra(EXTRA_INTENT_SINGLE_COLUMN)) {
            mSingleColumn = intent.getBooleanExtra(EXTRA_INTENT_SINGLE_COLUMN, false);
        }

        if (null != intent) {
            // No hasExtra check is needed here: a missing source simply gives null.
            mClickSource = intent.getStringExtra(EXTRA_CLICK_SOURCE);
        }

        // Runs after all the extras are read. Whatever this returns is the value init later
        // decorates and loads.
        mURL = SSMarketUtil.getGoodsUrlIfLocal(this, mURL);
    }

    @Override
    protected void exInitView() {
        // The export-rule type gets a text button in a fixed color. Every other type only gets the
        // share icon here; its visibility is changed by WHAT_MSG_SHOW_SHARE_ICON and by
        // shouldOverrideUrlLoading.
        switch (mTypeUser) {
        case TYPE_EXPORT_RULE:
            mTvExt.setVisibility(View.VISIBLE);
            mTvExt.setText(R.string.contact_liuliu);
            mTvExt.setTextColor(getResources().getColor(R.color.ss_f7744a));
            break;

        default:
            mTvExt.setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_share_new),
                    null);
            break;
        }
        // initView must run before any load, so that settings, clients and the bridge are in place
        // when init calls loadUrl.
        initView();

        mTvBack.setOnClickListener(this);
        mTvClose.setOnClickListener(this);
        mTvExt.setOnClickListener(this);

        // Reset before setRefresh, which acts only while this is false.
        mIsLoadingSuccess = false;

        // When offline, the error state is shown, and its tap handler calls init to retry.
        if (!ExIs.getInstance().isConnected(mContext)) {
            setRefresh(false, true, false);
        } else {
            setRefresh(true, false, false);
            // 整合兑吧访问的参数
            if (!ExIs.getInstance().isEmpty(integralMall) && integralMall.equals("integralMall")) {
                getDuiUrl();
            } else {
                init();
            }
            // Starts the bar from zero for the new load.
            mProgress = 0;
            mProgressBar.setProgress(mProgress);
        }
    }

    @Override
    protected void exInitAfter() {
    }

    @Override
    protected void exMessage(int what, Message message) {
        switch (what) {
        case WHAT_MSG_SHOW_TOAST:
            // A status of 1 shows the green toast; any other value shows the black one.
            if (1 == message.arg1) {
                SSToastUtil.getInstance().showGreenOnTop(this, (String) message.obj);
            } else {
                SSToastUtil.getInstance().showBlackOnTop(this, (String) message.obj);
            }
            break;

        case WHAT_MSG_SHOW_SHARE_ICON:
            mTvExt.setVisibility(View.VISIBLE);
            break;

        case WHAT_MSG_UPDATE_PROGRESS:

            // Each step adds 5 but never passes mProgress, and the bar fades out above 80. For
            // example, with the bar at 40 and mProgress at 100, it takes 12 steps 30 ms apart to
            // reach 100. The alpha is 0.5 at 90 and 0 at 100.
            int progress = mProgressBar.getProgress();
            int delta = 5;
            progress += delta;

            if (progress > mProgress) {
                progress = mProgress;
            }

            mProgressBar.setProgress(progress);

            if (progress > 80) {
                mProgressBar.setAlpha((100 - progress) / 20f);
            } else {
                mProgressBar.setAlpha(1f);
            }

            if (progress < mProgress) {
                // Removing pending messages before sending keeps at most one progress step queued.
                mHandler.removeMessages(WHAT_MSG_UPDATE_PROGRESS);
                mHandler.sendEmptyMessageDelayed(WHAT_MSG_UPDATE_PROGRESS, 30);
            }

            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {

        // A tap that counts as a fast double click is dropped for every button.
        if (!SSExtUtil.getInstance().isFastDoubleClick()) {
            switch (v.getId()) {
            case R.id.pub_tv_back:
                goBack();
                break;

            case R.id.pub_tv_ext:

                // For the export-rule type, the button opens a chat with customer service. When no
                // customer-service id exists, the tap does nothing.
                if (mTypeUser == TYPE_EXPORT_RULE) {
                    if (SSNoticeUtil.getInstance().isCustomServiceExist()) {
                        ChatActivity.start(this, SSNoticeUtil.getInstance().getCustomServiceId(), 1);
                    }
                } else {
                    if (mShareBean != null) {

                        // Without the share permission, the user is sent to validation instead.
                        // The break leaves the switch without showing the dialog.
                        if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authShare")) {
                            SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                            break;
                        }

                        // The dialog's buttons come back to this onClick carrying the bean in
                        // their tag, which the four share cases below cast to NetObjBean.
                        SSDetailShareDialog.getInstance().show(this);
                        SSDetailShareDialog.getInstance().setListener(this, mShareBean);
                    }
                }

                break;

            case R.id.pub_tv_close:
                goClose();
                break;

            // Each share case copies the page's title, description, URL and image into a
            // NetShareDataBean. It uses the URL as the feed id, "h5" as the feed type and the
            // admin user's uid. It then shares through UMengShare, closes the dialog and records
            // the click.
            case R.id.wdmp_tv_wechat_circles:
                NetObjBean bean = (NetObjBean) v.getTag();
                NetShareDataBean net = new NetShareDataBean();
                net.obj.title = bean.title;
                net.obj.desc = bean.desc;
                net.obj.url = bean.url;
                net.obj.image = bean.image;
                net.share.feedsId = bean.url;
                net.share.feedsType = "h5";
                net.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChatMoments(net);

                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(this,16,"分享",ExConvert.getInstance().getString2Int("906", 0));
                break;

            case R.id.wdmp_tv_wechat_friend:
                bean = (NetObjBean) v.getTag();
                net = new NetShareDataBean();
                net.obj.title = bean.title;
                net.obj.desc = bean.desc;
                net.obj.url = bean.url;
                net.obj.image = bean.image;
                net.share.feedsId = bean.url;
                net.share.feedsType = "h5";
                net.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChat(net);

                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(this, 16,"分享",ExConvert.getInstance().getString2Int("906", 0));
                break;

            case R.id.wdmp_tv_qq:
                bean = (NetObjBean) v.getTag();
                net = new NetShareDataBean();
                net.obj.title = bean.title;
                net.obj.desc = bean.desc;
                net.obj.url = bean.url;
                net.obj.image = bean.image;
                net.share.feedsId = bean.url;
                net.share.feedsType = "h5";
                net.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareQQ(net);

                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(this, 16,"分享",ExConvert.getInstance().getString2Int("906", 0));
                break;

            // This channel fills only the obj part of the share data and leaves the share section
            // as constructed.
            case R.id.wdmp_tv_qq_zone:
                bean = (NetObjBean) v.getTag();
                net = new NetShareDataBean();
                net.obj.title = bean.title;
                net.obj.desc = bean.desc;
                net.obj.url = bean.url;
                net.obj.image = bean.image;
                UMengShare.getInstance(mActivity).shareQZone(net);

                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(this, 16,"分享",ExConvert.getInstance().getString2Int("906", 0));
                break;

            default:
                break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed: goBack either steps back in the WebView history or
        // closes the activity.
        boolean flag = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            goBack();
            flag = true;
            break;

        default:
            flag = super.onKeyDown(keyCode, event);
            break;
        }

        return flag;
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from rootView and its bridge removed before destroy. Any failure
        // during cleanup is only printed, so onDestroy still completes.
        super.onDestroy();

        if (mWvContent != null) {
            try {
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
        // Nulled so that later callbacks that check these fields, such as onPageFinished and
        // onReceive, skip their work.
        mWvContent = null;
        mSflRefresh = null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Both the reflective call and the direct call below reach WebView.onResume. A failure
            // of the first is only printed.
            mWvContent.getClass().getMethod("onResume").invoke(mWvContent, (Object[]) null);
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
            // Pausing mirrors onResume: the reflective call and the direct call both reach
            // WebView.onPause.
            mWvContent.getClass().getMethod("onPause").invoke(mWvContent, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWvContent.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Below Lollipop, only the single-Uri callback is used. The result stays null unless the
        // picker returned OK with FILE_CHOOSER_RESULT_CODE. A null result still clears the
        // callback, which lets openFileChooser open the picker again.
        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            Uri result = null;
            if (Activity.RESULT_OK == resultCode && FILE_CHOOSER_RESULT_CODE == requestCode) {
                if (null == mFilePathCallback) {
                    return;
                }
                result = intent.getData();
            }
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(result);
                mFilePathCallback = null;
            }

        } else {
            // On Lollipop and later, an OK result with no Intent falls back to mCameraPhotoPath;
            // otherwise the Intent's data string becomes the single result.
            Uri[] results = null;
            if (Activity.RESULT_OK == resultCode && FILE_CHOOSER_RESULT_CODE == requestCode) {
                if (null == mFilePathCallbackArray) {
                    return;
                }
                if (null == intent) {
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
            // The callback is always answered, even with null on cancel, and then released so that
            // the next onShowFileChooser starts clean.
            if (mFilePathCallbackArray != null) {
                mFilePathCallbackArray.onReceiveValue(results);
                mFilePathCallbackArray = null;
            }

        }
    }


    /**
     * 方法：初始化内容
     */
    private void initView() {
        // region 内容
        mWvContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // NARROW_COLUMNS and the wide viewport are the defaults; mSingleColumn replaces the layout
        // below.
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);

        // Neither passwords nor form data typed into pages are stored.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        // JavaScript must be on for the page scripts to call the webviewhandle bridge. DOM storage
        // lets pages keep local data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setSupportZoom(false);

        // With the app cache off and LOAD_NO_CACHE set, every load goes to the network rather than
        // the cache.
        webSettings.setAppCacheEnabled(false);

        webSettings.setBuiltInZoomControls(true); //启动缩放控件
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (mSingleColumn) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }

        // 添加js交互接口类，并起别名 webviewhandle
        mWvContent.addJavascriptInterface(new JavaScriptInterface(this), "webviewhandle");

        // Decides in-page navigation, serves missing local market files from the server, and
        // updates the UI when a page finishes.
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The client returns true only for a non-empty URL that differs from the current
                // one. Returning false, for example for a repeat of the current URL, lets the
                // WebView load it as usual.
                boolean result = false;

                ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldOverrideUrlLoading url = " + url);
                if (!ExIs.getInstance().isEmpty(url) && !url.equals(view.getUrl())) {
                    // Market detail links open in MarketWebActivity, and this page stays where it
                    // is.
                    if (url.contains(SSContants.WebMark.MARKET_DETAIL)) {
                        MarketWebActivity.start(mActivity, url, MarketWebActivity.TYPE_URL, "");
                    } else if (url.startsWith("weixin://wap/pay")) {

                        try {
                            // The payment scheme URL is turned into an Intent.
                            // startActivityIfNeeded with -1 returns false when no app takes it,
                            // which shows the same toast as a parse failure.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if (!startActivityIfNeeded(intent, -1)) {
                                SSToastUtil.getInstance().showBlackOnTop(WebActivity.this, R.string.wechat_client_inavailable);
                            }
                        } catch (Exception e) {
                            ExLog.getInstance().e(TAG, "weixin pay failed1", e);
                            SSToastUtil.getInstance().showBlackOnTop(WebActivity.this, R.string.wechat_client_inavailable);
                        }

                    } else {
                        // Share content belongs to the previous page, so the share button is
                        // hidden until the new page sets it again. The bridge is reset for the new
                        // URL before loadUrl, as setBridge requires.
                        if (mTypeUser != TYPE_EXPORT_RULE) {
                            mTvExt.setVisibility(View.INVISIBLE);
                        }

                        setBridge(view, url, new JavaScriptInterface(WebActivity.this));
                        view.loadUrl(url);
                    }

                    result = true;
                }
                return result;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldInterceptRequest url = " + url);
                // The client intercepts only file URLs whose file is missing and whose address is
                // not an .html page. It rebuilds the address from "/market" onward on
                // mServerHostUrl. For example, a file URL ending in "/market/js/a.js" becomes
                // mServerHostUrl + "/market/js/a.js". If updateHtml returns false, the response is
                // streamed straight from the server with an empty MIME type.
                if (!url.contains(".html")) {
                    if (url.startsWith("file://")) {
                        String path = url.substring("file://".length());
                        File file = new File(path);
                        if (!file.exists()) {
                            int index = url.indexOf(File.separator + "market");
                            // An index of 0 or below means "/market" is absent or sits right at
                            // the start, and then no rewrite happens.
                            if (index > 0) {
                                url = SSApplication.getInstance().mServerHostUrl + url.substring(index);

                                ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldInterceptRequest new url = " + url);
                                boolean result = SSMarketUtil.updateHtml(url, path);
                                if (!result) {
                                    try {
                                        URL wUrl = new URL(url);
                                        URLConnection con = wUrl.openConnection();
                                        InputStream is = con.getInputStream();

                                        // Connection errors fall through to the default handling
                                        // below.
                                        return new WebResourceResponse("", "UTF-8", is);
                                    } catch (Exception e) {
                                        // 加载失败时交给默认处理
                                    }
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
                // Marks the load as successful, so later setRefresh calls do nothing, and hides
                // the loading layout.
                mIsLoadingSuccess = true;
                if (mSflRefresh != null) {
                    mSflRefresh.hide();
                }

                // Runs on every finished page, so the close button follows the current history
                // depth.
                showClose();
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Stores the new target, and starts the progress animation only when no step is
                // already queued.
                mProgress = newProgress;
                if (!mHandler.hasMessages(WHAT_MSG_UPDATE_PROGRESS)) {
                    mHandler.sendEmptyMessage(WHAT_MSG_UPDATE_PROGRESS);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Every title, including those from later in-page loads, is shown and pushed onto
                // mTitles for goBack.
                super.onReceivedTitle(view, title);
                ExLog.getInstance().e(TAG + " ====> setWebChromeClient onReceivedTitle title = " + title);
                setTitle(title);
                mTitles.add(title);
            }

            /**
             * 方法：打开图库
             * @param uploadMsg
             * @param acceptType
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // While a single-Uri request is pending, new requests are ignored. acceptType is
                // not used: the picker always asks for images.
                if (mFilePathCallback == null) {
                    mFilePathCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    WebActivity.this.startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
                }
            }

            // The shorter and longer forms both forward to the two-argument openFileChooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A pending request gets null before it is replaced, so the earlier page call is
                // not left waiting.
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebActivity.this.startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
                // Returning true tells the WebView that the picker is handled and the callback
                // will be answered in onActivityResult.
                return true;
            }
        });
        // endregion
    }

    /**
     * The native bridge goes only to the app's own pages: those on its server hosts, local files
     * and given content. Set before a page loads, as a WebView takes it at the next load.
     */
    public static void setBridge(WebView view, String url, Object bridge) {
        // Any URL not starting with "http" gets the bridge, and "http" also matches "https". A web
        // URL gets it only when its host equals the host of mServerHostUrl or mServerHostResUrl.
        // An https address on any other host, or one with no host, has it removed.
        String host = Uri.parse(url).getHost();
        if (!url.startsWith("http") || host != null
                && (host.equals(Uri.parse(SSApplication.getInstance().mServerHostUrl).getHost())
                || host.equals(Uri.parse(SSApplication.getInstance().mServerHostResUrl).getHost()))) {
            view.addJavascriptInterface(bridge, "webviewhandle");
        } else {
            view.removeJavascriptInterface("webviewhandle");
        }
    }

    /**
     * 方法：初始化内容
     */
    private void init() {
        // region 内容
        if (!ExIs.getInstance().isEmpty(mURL)) {
            // Every type except TYPE_CONTENT gets the generated parameters, including the unset
            // type 0 and TYPE_URL.
            if (mType != TYPE_CONTENT) {
                mURL = ExString.getInstance().getGenerateUrl(mURL, SSGenerateNet.getInstance().getGenerateUrlParams(mClickSource));
            }
            ExLog.getInstance().e(TAG + " ====> init mURL = " + mURL);
            if (mType == TYPE_CONTENT) {
                // The markup is loaded with an empty base URL. setBridge is not called here, so
                // the interface added in initView stays attached.
                mWvContent.loadDataWithBaseURL("", mURL, "text/html", "utf-8", null);
            } else if (mURL.startsWith("http://") || mURL.startsWith("https://")) {
                setBridge(mWvContent, mURL, new JavaScriptInterface(this));
                mWvContent.loadUrl(mURL);
            } else if (mURL.startsWith("file://")) {
                mWvContent.loadUrl(mURL);
            } else {
                // A relative path is appended to mServerHostResUrl as it is, with no separator
                // added; for example "a/b.html" becomes mServerHostResUrl + "a/b.html".
                mWvContent.loadUrl(SSApplication.getInstance().mServerHostResUrl + mURL);
            }
        }
        // endregion
    }

    /**
     * 方法：显示关闭按钮
     */
    private void showClose() {
        // The close button appears only when the WebView has history to go back to.
        if (mWvContent != null) {
            if (mWvContent.canGoBack()) {
                mTvClose.setVisibility(View.VISIBLE);
            } else {
                mTvClose.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 方法：设置视图的名称
     * 
     * @param title
     */
    private void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * 方法：回退
     */
    private void goBack() {
        // The title stack is popped even when the WebView cannot go back, just before the activity
        // closes. For example, with titles [A, B, C], B is shown and the stack becomes [A, B].
        if (mTitles.size() > 1) {
            String title = mTitles.get(mTitles.size() - 2);
            setTitle(title);
            mTitles.remove(mTitles.size() - 1);
        }
        // When there is history, the WebView steps back. Otherwise the activity closes through
        // goClose.
        if (mWvContent.canGoBack()) {
            mTvClose.setVisibility(View.VISIBLE);
            mWvContent.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            mTvClose.setVisibility(View.GONE);
            goClose();
        }
    }

    /**
     * 方法：退出Activity
     */
    private void goClose() {
        // 关闭软键盘
        View view = getWindow().peekDecorView();
        // The keyboard is hidden through the decor view's window token, then through
        // hideSoftInput, before the activity finishes.
        if (view != null) {
            InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        hideSoftInput();

        finish();
    }

    /**
     * 方法：设置刷新
     *
     * @param isLoading
     * @param isError
     * @param isEmpty
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // The refresh layout changes only before the first page has finished. In the error state,
        // tapping the main content calls init to retry; in other states the tap handler is
        // cleared.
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
     * 方法：获取当前社区id
     *
     * @return
     */
    private String getCurCommunityId() {
        // Returns an empty string when the admin user has no userInfo or no community; otherwise
        // it returns the community's objId.
        return (SSApplication.getInstance().getAdminUser().userInfo != null && SSApplication.getInstance().getAdminUser().userInfo.community != null) ? SSApplication
                .getInstance().getAdminUser().userInfo.community.objId : "";
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Only the URL request gets parameters; every other request code gets null.
        HashMap<String, String> map = null;
        switch (what) {

        case WHAT_GET_USER_DUI_URL:
            map = SSGenerateNet.getInstance().generateParamExt();
            break;

        default:
            break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        if (!ExIs.getInstance().isEmpty(result)) {
            // A reply counts as success only when it parses and its status is 1.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if ((net != null) && (net.result.status == 1)) {
                switch (what) {
                case WHAT_GET_USER_DUI_URL:
                    // The data field is turned back into JSON with Gson and then read as a String,
                    // which gives the URL text itself. init then appends parameters, because mType
                    // is 0 on this launch path.
                    mURL = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data),String.class);
                    init();
                    break;
                default:
                    break;
                }
            } else {
                // A failed reply is logged. When the reply was parsed, its message is also shown
                // as a toast.
                if (null == net) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");

                    SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                }
            }
        }
    }

    @Override
    public void onError(int what, int status, String message, String userDef) {
        // Network errors are only logged. The refresh layout keeps whatever state it last showed.
        ExLog.getInstance().e("Exception " + TAG + "=e{" + status + "}/message{" + message + "}/what{" + what + "}");
    }

    @Override
    public String[] onInitReceive() {
        // The only broadcast this activity listens for is the refresh-and-toast action.
        return new String[]{ACTION_RECEIVE_REFRESH_TOAST};
    }

    @Override
    public void onReceive(Intent intent) {
        // The toast goes through mHandler to exMessage; a missing status defaults to 1, the green
        // toast. The reload runs only when asked for and the WebView still exists.
        String action = intent.getAction();
        if (ACTION_RECEIVE_REFRESH_TOAST.equals(action)) {
            boolean isRefresh = intent.getBooleanExtra(EXTRA_TOAST_REFRESH, false);
            String content = intent.getStringExtra(EXTRA_TOAST_CONTENT);
            if (!ExIs.getInstance().isEmpty(content)) {
                int status = intent.getIntExtra(EXTRA_TOAST_STATUS, 1);
                Message message = Message.obtain();
                message.what = WHAT_MSG_SHOW_TOAST;
                message.arg1 = status;
                message.obj = content;
                mHandler.sendMessage(message);
            }
            if (isRefresh) {
                if (mWvContent != null) {
                    mWvContent.reload();
                }
            }

        }
    }

    /**
     * 方法：获取用户积分兑兑吧地址
     *
     *
     */
    private void getDuiUrl() {
        // The reply arrives in onSuccess under WHAT_GET_USER_DUI_URL. The call reads
        // userInfo.token from the admin user.
        requestGet(SSUserNet.getInstance()
                .getMyAppStatistics("score/getDuibaUrl/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_USER_DUI_URL, true);
    }

    /**
     * 类：JavaScript交互接口
     */
    final class JavaScriptInterface {

        /**
         * Target of the calls that need an Activity, such as validation screens and finishing.
         * Bridge methods are called from page scripts, not from the UI thread.
         */
        private Activity mActivity;

        JavaScriptInterface(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void goToVcommitSelect() {
            ExLog.getInstance().d("goToVcommitSelect");
            // Starts validation through startActivityV, while goToVCommit below uses
            // startActivityVDirect.
            SSAuthValidateUtil.getInstance().startActivityV(mActivity);
        }

        @JavascriptInterface
        public void goToVCommit() {
            ExLog.getInstance().d("goToVCommit");
            SSAuthValidateUtil.getInstance().startActivityVDirect(mActivity);
        }

        @JavascriptInterface
        public void goToPeronalPage(String uid) {
            // Opens the profile for the uid the page passes in.
            PersonInformationActivity.start(WebActivity.this, uid, "", "");
        }

        @JavascriptInterface
        public void contactCreatedUser(String object) {
            //联系发布人
            NetCreateUser creator = ExConvert.getInstance().getString2Cls(object, NetCreateUser.class);
            if (creator != null) {
                if (creator.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
                    PersonInformationActivity.start(WebActivity.this, creator.objId, "", "");
                } else {
                    String imageURL = creator.images != null && !creator.images.isEmpty() ? creator.images.get(0).imageURL : "";
                    ChatActivity.start(WebActivity.this, creator.huanxinUserName, creator.objId, imageURL, creator.nickName);
                    ExLog.getInstance().d(TAG, "contactCreatedUser" + object);
                }
            }

        }

        @JavascriptInterface
        public void shareGoodsDetail(String title, String desc, String imageUrl, String shareUrl) {
            //分享商品
            ExLog.getInstance().d(TAG, "shareGoodsDetail" + title);
            // Unlike setShareContent, this bean is not stored in mShareBean; it is used only for
            // this dialog.
            final NetObjBean bean = new NetObjBean();
            bean.title = title;
            bean.image = imageUrl;
            bean.desc = desc;
            bean.url = shareUrl;

            // The bridge runs on its own thread: the share sheet is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authShare")) {
                        SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    } else {
                        SSDetailShareDialog.getInstance().show(WebActivity.this);
                        SSDetailShareDialog.getInstance().setListener(WebActivity.this, bean);
                    }
                }
            });

        }

        @JavascriptInterface
        public void goToInvitePage(String uid) {
            ExLog.getInstance().d(TAG, "checkGoodsFollowup:" + uid);
            // The page's uid is logged, but the invite page opens with a fixed source code.
            InventingGiftActivity.start(WebActivity.this, "906");
        }

        @JavascriptInterface
        public void goToQuestionDetail(String questionId, String createdBy, String category) {
            // The page's questionId is passed to the detail screen together with a fixed source
            // code.
            DetailPublicQuestionActivity.start(WebActivity.this, "", questionId, "906");
        }

        @JavascriptInterface
        public void showToast(String content, int status) {
            // Posts to mHandler, so the toast is shown from exMessage using the same status rule
            // as the broadcast.
            if (mActivity != null) {
                Message message = Message.obtain();
                message.what = WHAT_MSG_SHOW_TOAST;
                message.arg1 = status;
                message.obj = content;
                mHandler.sendMessage(message);
            }
        }

        @JavascriptInterface
        public void setShareContent(String title, String desc, String imageUrl, String shareUrl) {
            //保存分享内容，弹出分享按钮
            ExLog.getInstance().d(TAG, "setShareContent" + title);
            // Replaces any earlier share content. The share URL is percent-decoded, so "%2F"
            // becomes "/". The button is then shown through WHAT_MSG_SHOW_SHARE_ICON.
            mShareBean = new NetObjBean();
            mShareBean.title = title;
            mShareBean.image = imageUrl;
            mShareBean.desc = desc;

            mShareBean.url = Uri.decode(shareUrl);
            if (mActivity != null) {
                mHandler.sendEmptyMessage(WHAT_MSG_SHOW_SHARE_ICON);
            }
        }

        @JavascriptInterface
        public void showImage(String images, String index) {
            if (!ExIs.getInstance().isEmpty(images)) {
                // The page sends comma-separated image URLs and a start index as text. For
                // example, "a,b,c" with "1" opens three images at the second one, and an index
                // that does not parse becomes 0.
                String[] strings = images.split(",");
                if (strings.length > 0) {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.addAll(Arrays.asList(strings));
                    DetailImageActivity.start(WebActivity.this, ExConvert.getInstance().getString2Int(index, 0), urls);
                }
            }
        }

        /**
         * 方法：显示首页
         *
         * @param communityId
         * @param groupId
         */
        @JavascriptInterface
        public void goToHomePage(String communityId, String groupId) {
            // With both ids: the current community opens the group, and another community
            // broadcasts a switch that carries the group. With only a community: a switch is
            // broadcast unless it is already current. With only a group: the group opens. With
            // neither: nothing happens.
            if (!ExIs.getInstance().isEmpty(communityId) && !ExIs.getInstance().isEmpty(groupId)) {
                if (communityId.equals(getCurCommunityId())) {
                    FamilyMemberActivity.start(WebActivity.this, groupId);
                } else {
                    FragmentQuestionMain.sendBroadcastChangeCommunity(WebActivity.this, communityId, groupId);
                }
            } else if (!ExIs.getInstance().isEmpty(communityId)) {
                if (!communityId.equals(getCurCommunityId())) {
                    FragmentQuestionMain.sendBroadcastChangeCommunity(WebActivity.this, communityId, groupId);
                }
            } else if (!ExIs.getInstance().isEmpty(groupId)) {
                FamilyMemberActivity.start(WebActivity.this, groupId);
            }
        }

        @JavascriptInterface
        public void goToGroupInfo(String groupId) {
            // An empty group id is ignored.
            if (!ExIs.getInstance().isEmpty(groupId)) {
                FamilyMemberActivity.start(WebActivity.this, groupId);
            }
        }

        @JavascriptInterface
        public void sendTopic(String topicId, String title) {
            // Opens the send screen with the share tab's title and hint, the fixed type "share",
            // and the topic the page passes in.
            QuestionPublicSendActivity.start(mActivity, WebActivity.this.getResources().getString(R.string.tab_share), WebActivity
                            .this.getResources()
                            .getString(R.string.hint_share),
                    "share",
                    topicId,
                    title);
        }

        @JavascriptInterface
        public void finish(){
            // Closes the hosting activity directly, without the keyboard hiding done in goClose.
            mActivity.finish();
        }
    }
}

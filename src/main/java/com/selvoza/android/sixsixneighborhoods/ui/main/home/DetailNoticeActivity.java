/*
 * Shows the detail of one community notice in a WebView. The notice id and click source come from
 * intent extras, and a loading overlay is shown while a GET request fetches the detail. The
 * RequestResult envelope is checked, its data is converted to NetHomeNotice, and the notice's desc
 * is loaded either as a URL with extra parameters or as inline HTML. mIsLoadingSuccess turns true
 * when a page finishes loading; after that the overlay is hidden and setRefresh is ignored. A new
 * intent replaces the extras and repeats view setup and the request.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSHomeNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeNotice;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

public class DetailNoticeActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {

    public static final String TAG = DetailNoticeActivity.class.getSimpleName();

    /**
     * The keys are TAG joined with no separator, for example "DetailNoticeActivitynotice_id".
     */
    public static final String EXTRA_NOTICE_ID = TAG + "notice_id";
    public static final String EXTRA_CLICK_SOURCE = TAG + "click_source";

    /**
     * Request code that ties requestGet to the matching branch in onInitNet and onSuccess.
     */
    private static final int WHAT_GET_NOTEICE_DETAIL = 0X01;

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;

    @ViewInject(R.id.pub_sfl_refresh)
    private SSRefreshLayout mSflRefresh;

    @ViewInject(R.id.ahdn_wv_content)
    private WebView mWvContent;

    private String mNoticeId;
    /**
     * Used when building cache parameters for the request. It is cleared after the first valid
     * response, so later requests from this instance send null unless onNewIntent sets it again.
     */
    private String mClickSource;
    /**
     * Once true, setRefresh does nothing, so an error after a page has shown leaves the page
     * visible instead of the error overlay.
     */
    private boolean mIsLoadingSuccess;


    public static void start(Activity activity, String noticeId, String clickSoure) {
        Bundle bundle = new Bundle();

        bundle.putString(EXTRA_NOTICE_ID, noticeId);
        bundle.putString(EXTRA_CLICK_SOURCE, clickSoure);

        ExActivity.getInstance(activity).start(DetailNoticeActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_home_detail_notice;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity for both network and broadcast callbacks; the third slot is left
        // null.
        initIble(this, this, null);

        Intent intent = getIntent();
        if (intent != null) {
            mNoticeId = intent.getStringExtra(EXTRA_NOTICE_ID);
            mClickSource = intent.getStringExtra(EXTRA_CLICK_SOURCE);
        }
    }

    @Override
    protected void exInitView() {

        mTbTitle.setTitle(R.string.title_home_notice, true);

        mTbTitle.getExt().setVisibility(View.VISIBLE);
        mTbTitle.getExt().setBackgroundResource(R.drawable.view_topic_list);
        mTbTitle.getExt().setOnClickListener(this);

        // Reset before showing the loading state, so that a rerun from onNewIntent shows the
        // overlay again even if an earlier page had finished.
        mIsLoadingSuccess = false;
        setRefresh(true, false, false);
    }

    @Override
    protected void exInitAfter() {
        init();
    }

    @Override
    protected void exMessage(int what, Message message) {

    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;

        switch (what) {
            case WHAT_GET_NOTEICE_DETAIL:
                // The cache key joins a fixed prefix with the notice id, so id "42" gives
                // "home_notice_detail42" and each notice is cached separately. Any other what
                // yields a null map.
                map = SSGenerateNet.getInstance().generateParamExtCache(mClickSource, "home_notice_detail" + mNoticeId);
                break;
        }

        return map;
    }

    @Override
    public void onSuccess(int what, String data, boolean isCache, String userDefined) {
        ExLog.getInstance().e(TAG + " ====> isCache:{" + isCache + "}/what:{" + what + "}/result:{" + data + "}");

        // An empty body is treated as a failure and switches the overlay to the error state.
        if (ExIs.getInstance().isEmpty(data)) {
            setRefresh(false, true, false);
            return;
        }

        RequestResult<?> net = ExConvert.getInstance().getString2Cls(data, RequestResult.class);

        // Only status 1 is success. Other statuses toast the server message, and all failures end
        // in the error state.
        if (net == null || net.result.status != 1) {

            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
            }

            setRefresh(false, true, false);

            return;
        }

        mClickSource = null;

        switch (what) {

            case WHAT_GET_NOTEICE_DETAIL:

                // net.data was parsed against the raw RequestResult type, so it is turned back
                // into JSON and parsed again as NetHomeNotice. A null notice loads nothing and
                // leaves the loading overlay in place.
                NetHomeNotice notice = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetHomeNotice.class);
                if (notice != null) {
                    loadNotice(notice.desc);
                }

                break;
        }
    }

    @Override
    public void onError(int what, int status, String message, String userDefined) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + status + "}/mesaage{" + message + "}/what{" + what + "}");
        // Every network error shows the same toast, then the error state, whose tap starts a
        // retry.
        SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
        setRefresh(false, true, false);
    }

    @Override
    public String[] onInitReceive() {
        // The empty array subscribes to no broadcast actions, so onReceive is never expected to
        // run.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity may be reused for another notice, so the extras are read again here.
        super.onNewIntent(intent);

        if (intent != null) {
            mNoticeId = intent.getStringExtra(EXTRA_NOTICE_ID);
            mClickSource = intent.getStringExtra(EXTRA_CLICK_SOURCE);
        }

        // setIntent makes later getIntent calls see the new extras. Only view setup and the
        // request run again; exInitBundle is not called.
        setIntent(intent);

        exInitView();
        exInitAfter();
    }

    @Override
    public void onClick(View v) {

        // Taps that the fast double-click check flags are ignored, so the list cannot be opened
        // twice.
        if (SSExtUtil.getInstance().isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {

            case R.id.pub_tv_ext:

                NoticeListActivity.start(mActivity);

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Blanks the page, deletes all Web Storage data, then destroys the WebView. Exceptions are
        // swallowed so onDestroy always completes.
        if (mWvContent != null) {
            try {
                mWvContent.loadDataWithBaseURL("", "", "text/html", "utf-8", null);
                WebStorage.getInstance().deleteAllData();
                mWvContent.destroy();
            } catch (Exception e) {
            }
        }

    }

    @TargetApi(11)
    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumes the WebView along with the activity; a failure of the reflective call is
            // only printed, and the direct call still runs.
            mWvContent.getClass().getMethod("onResume").invoke(mWvContent, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWvContent.onResume();
    }

    @TargetApi(11)
    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses the WebView along with the activity; a failure of the reflective call is only
            // printed before the direct call.
            mWvContent.getClass().getMethod("onPause").invoke(mWvContent, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWvContent.onPause();
    }

    private void init() {
        // Fills the URL template with the notice id and the current admin user's token. The result
        // returns through onSuccess or onError under WHAT_GET_NOTEICE_DETAIL.
        requestGet(SSHomeNet.getInstance().getActionNoticeDetail("communities/getDetailCommunityBulletin/<bulletinId>/<token>/",
                mNoticeId, SSApplication.getInstance().getAdminUser().token), WHAT_GET_NOTEICE_DETAIL, true);
    }

    /**
     * 加载公告
     *
     * @param url
     */
    private void loadNotice(final String url) {
        // An empty desc returns early, which leaves the loading overlay showing.
        if (ExIs.getInstance().isEmpty(url)) {
            return;
        }

        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // JavaScript is enabled so the page can call the "AndroidAPI" object registered below,
        // whose only method closes this activity.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);

        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // 链接js函数
        mWvContent.addJavascriptInterface(new JavaScriptInterface(), "AndroidAPI");

        mWvContent.setWebViewClient(new WebViewClient() {
            // Every link is loaded inside this same WebView and returns true, so no other app is
            // asked to handle it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The first finished page marks loading as successful and hides the overlay for
                // good, because setRefresh then returns without acting.
                mIsLoadingSuccess = true;
                mSflRefresh.hide();
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });

        // An absolute http or https desc gets the common URL parameters appended. Any other text
        // is treated as HTML markup and loaded with an empty base URL.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            String loadUrl = ExString.getInstance().getGenerateUrl(url, SSGenerateNet.getInstance().getGenerateUrlParams());
            mWvContent.loadUrl(loadUrl);
        } else {
            mWvContent.loadDataWithBaseURL("", url, "text/html", "utf-8", null);
        }
    }

    /**
     * Acts only until a page has finished. In the error state, a tap on the main content sets the
     * loading state and sends the request again; in other states that tap listener is removed.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {

        if (!mIsLoadingSuccess) {

            if (isError) {
                mSflRefresh.getMainContent().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRefresh(true, false, false);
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
     * Bridge object exposed to page script as AndroidAPI; calling AndroidAPI.finish() closes the
     * activity.
     */
    final class JavaScriptInterface {

        @JavascriptInterface
        public void finish() {
            mActivity.finish();
        }

    }
}

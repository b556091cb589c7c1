/*
 * Hosts a WebView that shows a market goods page, a plain URL or an inline HTML string, and links
 * the page to native screens. Intent extras are read in exInitBundle, and exInitView then either
 * loads the page through init or first fetches an integral-mall URL and loads that. A page on this
 * screen calls the "webviewhandle" bridge (goToMarketDetail) to hand over share data, the creator
 * id and the sold state, which reveals the more button. The more menu and the share sheet send
 * requests tagged with WHAT_ codes. onSuccess and onError route the results and update the shared
 * fields isFollow and mShareBean. File chooser callbacks from the page are held in fields until
 * onActivityResult answers them.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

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
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.core.SSContants;
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetGoodsDetail;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetGoodsItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetObjBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.MarketMainFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.MarketPubActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MySecondHandActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSMarketUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailMoreDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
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
 * Activity that is also the click listener for its own header buttons and for the more and share
 * dialogs, the network callback target (ExNetIble) and the broadcast receiver (ExReceiveIble)
 * registered through initIble in exInitBundle.
 */
public class MarketWebActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble, ExReceiveIble {

    /**
     * Request code checked in onActivityResult to reload the page after a goods edit; the literal
     * 1 passed to MarketPubActivity.start has the same value.
     */
    public static final int REQUEST_CODE_UPDATE_GOODS = 1;
    /**
     * Same value as REQUEST_CODE_UPDATE_GOODS, so onActivityResult tells the two apart by whether
     * a chooser callback is pending.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    public static final String TAG = MarketWebActivity.class.getSimpleName();
    /**
     * Extra keys are prefixed with the simple class name so they cannot clash with keys other
     * activities put in the same bundle.
     */
    public static final String EXTRA_INTENT_URL = TAG + "intent_url";
    public static final String EXTRA_INTENT_INTEGRAL_MALL = TAG + "intent_integral_mall";
    public static final String EXTRA_INTENT_TYPE = TAG + "intent_type";
    public static final String EXTRA_INTENT_TYPE_USER = TAG + "intent_type_user";
    public static final String EXTRA_CLICK_SOURCE = TAG + "click_source";
    /**
     * Broadcast action sent by sendBroadcastGoodsUpdate and handled by onReceive, which reloads
     * the page when the goods id matches.
     */
    public static final String ACTION_GOOD_UPDATE = TAG + ".goods.update";

    public static final int TYPE_URL = 1; // 类型：URL
    public static final int TYPE_CONTENT = 2; // 类型：类容实体
    public static final int TYPE_EXPORT_RULE = 3; // 类型：规则

    /**
     * Key that getParamFromUrl searches for in mURL; it includes the '=' so the value begins right
     * after the match.
     */
    private static final String PARAM_GOODS_ID = "goodsId=";
    private static final String PARAM_CREATE_BY = "createdBy=";

    @ViewInject(R.id.pub_tv_back)
    private TextView mTvBack;

    @ViewInject(R.id.pub_tv_close)
    private TextView mTvClose;

    @ViewInject(R.id.pub_tv_title)
    private TextView mTvTitle;

    @ViewInject(R.id.pub_tv_ext)
    private TextView mTvExt;

    @ViewInject(R.id.aw_wv_content)
    private WebView mWvContent;

    @ViewInject(R.id.pb_web_loading)
    private ProgressBar mProgressBar;

    @ViewInject(R.id.pub_sfl_refresh)
    private SSRefreshLayout mSflRefresh;

    @ViewInject(R.id.root_layout)
    private ViewGroup rootView;

    private String mURL; // URL
    private String mCreateBy; // 创建者id
    private int mTypeUser; // 类型：跳板
    private String integralMall; // 积分商城

    private int mType; // 类型：URL
    private String mClickSource;

    /**
     * Set to true in onPageFinished; from then on setRefresh does nothing, so a later error or
     * loading state cannot cover a page that has already loaded.
     */
    private boolean mIsLoadingSuccess;
    /**
     * Stack of page titles, pushed in onReceivedTitle and popped in goBack to restore the previous
     * title.
     */
    private List<String> mTitles = new ArrayList<String>();

    /**
     * Collect state, changed only when a collect or cancel request succeeds; it picks the request
     * and the label in the more dialog.
     */
    private boolean isFollow = false;
    private boolean isSold = false;
    private String mShareUrl = "";
    /**
     * Share data filled by the bridge (goToMarketDetail, shareGoodsDetail) or by the first
     * successful detail-for-share response; while it is null, the share click fetches goods detail
     * first.
     */
    private NetObjBean mShareBean = null;

    private int mProgress; // 当前进度，用于控制进度渲染
    private String mGoodsId; // 商品id
    private String mCameraPhotoPath;
    /**
     * Pending upload callback from the pre-Lollipop openFileChooser path; non-null means a chooser
     * is open and its result is still owed.
     */
    private ValueCallback<Uri> mFilePathCallback;
    /**
     * Pending callback from onShowFileChooser on Lollipop and later; onActivityResult answers it
     * and clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    private static final int WHAT_GET_USER_DUI_URL = 4; // 获取兑吧首页地址
    private static final int WHAT_QUESTION_DO_REPORT = 5; // 举报
    private static final int WHAT_QUESTION_DO_COLLECTION = 6; // 收藏
    private static final int WHAT_QUESTION_DO_CANCEL_COLLECTION = 7; // 取消收藏
    private static final int WHAT_QUESTION_DO_DELETE = 8; // 删除
    private static final int WHAT_GET_GOODS_DETAIL = 9; // 获取商品详情
    /**
     * Same endpoint as WHAT_GET_GOODS_DETAIL, but onSuccess builds share data from the response
     * and opens the share sheet instead of the editor.
     */
    private static final int WHAT_GET_GOODS_DETAIL_SHARE = 10; // 获取商品详情

    /**
     * Handler message posted from the bridge thread by goToMarketDetail so that the more button is
     * shown on the UI thread.
     */
    private static final int MSG_WHAT_LOAD_FINISH = 10001;
    /**
     * Handler message that moves the progress bar 5 points every 30 ms toward mProgress.
     */
    private static final int WHAT_MSG_UPDATE_PROGRESS = 10002;

    /**
     * 构造跳转方法
     */
    public static void start(Activity activity, String url, int type, String clickSoure) {
        // Packs the URL, the type and, only when it is non-empty, the click source; exInitBundle
        // reads them back with the same keys.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_INTENT_URL, url);
        bundle.putInt(EXTRA_INTENT_TYPE, type);
        if (!ExIs.getInstance().isEmpty(clickSoure)) {
            bundle.putString(EXTRA_CLICK_SOURCE, clickSoure);
        }
        ExActivity.getInstance(activity).start(MarketWebActivity.class, bundle);
    }

    public static void sendBroadcastGoodsUpdate(Context context, NetGoodsItem items) {
        // The item travels under MarketPubActivity's key, and onReceive reads it back with that
        // same key.
        Bundle bundle = new Bundle();
        bundle.putParcelable(MarketPubActivity.EXTRA_UPDATE_ITEMS, items);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_GOOD_UPDATE, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity as both the network callback and the receiver, so
        // onInitReceive's action list is in place before any broadcast can arrive.
        initIble(this, this, null);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_INTENT_TYPE_USER)) {
            mTypeUser = intent.getIntExtra(EXTRA_INTENT_TYPE_USER, 0);
        }
        if (intent != null && intent.hasExtra(EXTRA_INTENT_URL)) {
            mURL = intent.getStringExtra(EXTRA_INTENT_URL);
        }
        // If the type extra is absent, mType keeps its default of 0. That is not TYPE_CONTENT, so
        // init still treats mURL as a URL and appends the generated parameters.
        if (intent != null && intent.hasExtra(EXTRA_INTENT_TYPE)) {
            mType = intent.getIntExtra(EXTRA_INTENT_TYPE, TYPE_URL);
        }
        if (intent != null && intent.hasExtra(EXTRA_INTENT_INTEGRAL_MALL)) {
            integralMall = intent.getStringExtra(EXTRA_INTENT_INTEGRAL_MALL);
        }
        if (intent != null) {
            mClickSource = intent.getStringExtra(EXTRA_CLICK_SOURCE);
        }

        // The goods id is read from the URL after it passes through getGoodsUrlIfLocal, so it
        // comes from the URL that will actually be loaded.
        mURL = SSMarketUtil.getGoodsUrlIfLocal(this, mURL);
        // Example: "…detail.html?goodsId=42&x=1" gives mGoodsId "42". When the parameter is
        // missing it gives "", and the goods requests then run with an empty id.
        mGoodsId = getParamFromUrl(mURL, PARAM_GOODS_ID);
        ExLog.getInstance().e(TAG, mGoodsId + "--" + mCreateBy + "--" + mURL);
    }

    @Override
    protected void exInitView() {
        mTvExt.setCompoundDrawablesWithIntrinsicBounds(null, null, ExAndroid.getInstance(mContext).resources()
                .getDrawable(R.drawable.view_bar_more), null);
        // WebView settings and clients must be installed before init calls loadUrl, or the first
        // load would run without the bridge or the URL handling.
        initView();
        mTvBack.setOnClickListener(this);
        mTvClose.setOnClickListener(this);
        mTvExt.setOnClickListener(this);

        // 加载或者刷新视图
        mIsLoadingSuccess = false;
        // Shows the loading state before any network check; the offline branch then switches it to
        // the error state, where tapping the content calls init.
        setRefresh(true, false, false);

        if (!ExIs.getInstance().isConnected(mContext)) {
            setRefresh(false, true, false);
        } else {
            // Only the exact extra value "integralMall" takes the detour that fetches the page URL
            // from the server; onSuccess for WHAT_GET_USER_DUI_URL then stores it in mURL and
            // calls init.
            if (!ExIs.getInstance().isEmpty(integralMall) && integralMall.equals("integralMall")) {
                getDuiUrl();
            } else {
                init();
            }

            // Resets the animation target and the bar so the first onProgressChanged starts the
            // animation from zero.
            mProgress = 0;
            mProgressBar.setProgress(0);
        }
    }

    @Override
    protected void exInitAfter() {
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case MSG_WHAT_LOAD_FINISH: // 加载完成，执行内容
                // The more button becomes visible only after the page has reported its details
                // through goToMarketDetail, so mCreateBy and isSold are set before the menu can be
                // opened.
                mTvExt.setVisibility(View.VISIBLE);
                break;
            case WHAT_MSG_UPDATE_PROGRESS:
                // Each tick moves 5 points but never past the page's real progress. Example: bar
                // 60, mProgress 100 gives 65; bar 97 gives 102, which is capped to 100.
                int currentProgress = mProgressBar.getProgress() + 5;

                if (currentProgress > mProgress) {
                    currentProgress = mProgress;
                }

                mProgressBar.setProgress(currentProgress);

                // Fades the bar out over its last 20 points: at 85 the alpha is 15/20 = 0.75, and
                // at 100 it is 0, so a finished load leaves the bar invisible.
                if (currentProgress > 80) {
                    mProgressBar.setAlpha((100 - currentProgress) / 20f);
                } else {
                    mProgressBar.setAlpha(1f);
                }

                // The chain reschedules only while it is below the target. Removing queued
                // messages first keeps a single tick pending, and onProgressChanged restarts the
                // chain when new progress arrives.
                if (currentProgress < mProgress) {
                    mHandler.removeMessages(WHAT_MSG_UPDATE_PROGRESS);
                    mHandler.sendEmptyMessageDelayed(WHAT_MSG_UPDATE_PROGRESS, 30);
                }

                break;
            default:
                break;
        }
    }

    // 自定义方法区域 - start
    @Override
    public void onClick(View v) {
        // Taps that come too quickly one after another are dropped for every button handled here,
        // including the dialog buttons routed to this listener.
        if (SSExtUtil.getInstance().isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.pub_tv_back:
                goBack();
                break;
            case R.id.pub_tv_ext:
                // 显示对话框
                SSDetailMoreDialog.getInstance().show(mActivity);
                SSDetailMoreDialog.getInstance().setListener(this);
                // The creator id is compared with the current user's uid to choose the menu items.
                // mCreateBy is null until the page calls goToMarketDetail, and then the non-owner
                // layout is used.
                if (SSApplication.getInstance().getAdminUser().uid.equals(mCreateBy)) {
                    // For the owner, one of the flags is !isSold, so a goods item the page
                    // reported with dealStatus 1 gets that item turned off.
                    SSDetailMoreDialog.getInstance().setVisibility(true, !isSold, false, false, true);
                } else {
                    SSDetailMoreDialog.getInstance().setVisibility(true, false, false, true, false);
                }
                if (isFollow) {
                    SSDetailMoreDialog.getInstance().setText(
                            ExAndroid.getInstance(mContext).string(R.string.layout_cancel_collection), null);
                } else {
                    SSDetailMoreDialog.getInstance().setText(ExAndroid.getInstance(mContext).string(R.string.layout_collection), null);
                }
                hideSoftInput();
                break;
            case R.id.pub_tv_close:
                goClose();
                break;
            case R.id.wdmp_tv_share:
                SSDetailMoreDialog.getInstance().dismiss();
                // If the bridge has already supplied share data, the sheet opens at once.
                // Otherwise goods detail is fetched and the WHAT_GET_GOODS_DETAIL_SHARE branch of
                // onSuccess opens it.
                if (mShareBean != null) {
                    SSDetailShareDialog.getInstance().show(this);
                    SSDetailShareDialog.getInstance().setListener(this, mShareBean);
                }
                else
                {
                    // The progress dialog stays up until onSuccess or onError closes it for this
                    // request code.
                    showCustomDialog();
                    requestGet(
                            SSQuestionNet.getInstance().getActionGoodsUpdate("market/getGoodsDetailForApp/<goodsId>/<token>/", mGoodsId,
                                    SSApplication.getInstance().getAdminUser().token), WHAT_GET_GOODS_DETAIL_SHARE, true);
                }
                break;
            case R.id.wdmp_tv_edit:
                SSDetailMoreDialog.getInstance().dismiss();
                showCustomDialog();
                // The detail response is turned into a NetGoodsItem in onSuccess and opens the
                // editor. The edit result comes back through onActivityResult or the
                // ACTION_GOOD_UPDATE broadcast.
                requestGet(
                        SSQuestionNet.getInstance().getActionGoodsUpdate("market/getGoodsDetailForApp/<goodsId>/<token>/", mGoodsId,
                                SSApplication.getInstance().getAdminUser().token), WHAT_GET_GOODS_DETAIL, true);
                break;
            case R.id.wdmp_tv_collection:
                // isFollow is not changed here; it flips only in onSuccess, so a failed request
                // leaves the label and the next action as they were.
                if (isFollow) {
                    requestPutByBody(
                            SSQuestionNet.getInstance().getActionGoodsDoCancelCollection("users/cancelFollowup/<category>/<id>/<token>/",
                                    mGoodsId, SSApplication.getInstance().getAdminUser().token),
                            SSGenerateNet.getInstance().getBody(), WHAT_QUESTION_DO_CANCEL_COLLECTION, true);
                } else {
                    requestPostByBody(SSQuestionNet.getInstance().getActionGoodsDoCollection("users/followup/<category>/<id>/<token>/", mGoodsId,
                            SSApplication.getInstance().getAdminUser().token), SSGenerateNet.getInstance().getBody(),
                            WHAT_QUESTION_DO_COLLECTION, true);
                }
                SSDetailMoreDialog.getInstance().dismiss();
                break;
            case R.id.wdmp_tv_report:
                SSDetailMoreDialog.getInstance().dismiss();
                SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity, R.string.tip_is_ok_you_report_question,
                        new SSDialogCallback() {
                            @Override
                            public void onClick(int code, Object obj) {
                                if (code == SSDialogCallback.DIALOG_RIGHT) {
                                    // Reporting needs the "authQADetailReport" permission; without
                                    // it the user is sent to the verification screen and no report
                                    // is sent.
                                    if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authQADetailReport")) {//检测是否通过二级验证
                                        SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                                    } else {
                                        requestGet(SSQuestionNet.getInstance().getActionQuestionDoReport(
                                                "Questions/reportQuestion/<questionId>/<token>/", mGoodsId,
                                                SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_DO_REPORT, true);
                                    }
                                }
                            }
                        });
                break;
            case R.id.wdmp_tv_delete:
                SSDetailMoreDialog.getInstance().dismiss();
                SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity, R.string.tip_is_ok_you_delete_second_hand,
                        new SSDialogCallback() {
                            @Override
                            public void onClick(int code, Object obj) {
                                if (code == SSDialogCallback.DIALOG_RIGHT) {
                                    // The last argument passes mGoodsId along with the request;
                                    // onSuccess hands its userDef value to
                                    // MySecondHandActivity.sendBroadcastDeleteGoods after a
                                    // delete.
                                    String body = SSUserNet.getInstance().getBodySecondHandResend();
                                    requestPostByBody(SSQuestionNet.getInstance().getActionQuestionDoReport(
                                            "market/delGoods/<questionId>/<token>/", mGoodsId,
                                            SSApplication.getInstance().getAdminUser().token), body, WHAT_QUESTION_DO_DELETE, true,
                                            mGoodsId);
                                }
                            }
                        });
                break;
            case R.id.wdmp_tv_wechat_friend: // 微信好友
                // The share dialog puts the bean on each target view's tag. The four target cases
                // copy it the same way and differ only in which UMengShare method they call.
                NetObjBean wBean = (NetObjBean) v.getTag();
                NetShareDataBean wShare = new NetShareDataBean();
                wShare.obj.title = wBean.title;
                wShare.obj.desc = wBean.desc;
                wShare.obj.url = wBean.url;
                wShare.obj.image = wBean.image;
                // The share record uses the page URL as its feed id and "h5" as its type, together
                // with the current user's uid.
                wShare.share.feedsId = wBean.url;
                wShare.share.feedsType = "h5";
                wShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChat(wShare);

                SSDetailShareDialog.getInstance().dismiss();
                // Records a click event with id 16 and the click source "703" converted to an int
                // (0 if it cannot be parsed), the same values for all four targets.
                SSClickUtil.clickEvent(this, 16, "分享", ExConvert.getInstance().getString2Int("703",
                        0));
                break;
            case R.id.wdmp_tv_wechat_circles: // 微信朋友圈
                NetObjBean wcBean = (NetObjBean) v.getTag();
                NetShareDataBean wcShare = new NetShareDataBean();
                wcShare.obj.title = wcBean.title;
                wcShare.obj.desc = wcBean.desc;
                wcShare.obj.url = wcBean.url;
                wcShare.obj.image = wcBean.image;
                wcShare.share.feedsId = wcBean.url;
                wcShare.share.feedsType = "h5";
                wcShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareWeChatMoments(wcShare);

                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(this, 16, "分享", ExConvert.getInstance().getString2Int("703",
                        0));
                break;
            case R.id.wdmp_tv_qq: // QQ好友
                NetObjBean qBean = (NetObjBean) v.getTag();
                NetShareDataBean qShare = new NetShareDataBean();
                qShare.obj.title = qBean.title;
                qShare.obj.desc = qBean.desc;
                qShare.obj.url = qBean.url;
                qShare.obj.image = qBean.image;
                qShare.share.feedsId = qBean.url;
                qShare.share.feedsType = "h5";
                qShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareQQ(qShare);

                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(this, 16, "分享", ExConvert.getInstance().getString2Int("703",
                        0));
                break;
            case R.id.wdmp_tv_qq_zone: // QQ空间
                NetObjBean qzBean = (NetObjBean) v.getTag();
                NetShareDataBean qzShare = new NetShareDataBean();
                qzShare.obj.title = qzBean.title;
                qzShare.obj.desc = qzBean.desc;
                qzShare.obj.url = qzBean.url;
                qzShare.obj.image = qzBean.image;
                qzShare.share.feedsId = qzBean.url;
                qzShare.share.feedsType = "h5";
                qzShare.share.userId = SSApplication.getInstance().getAdminUser().uid;
                UMengShare.getInstance(mActivity).shareQZone(qzShare);

                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(this, 16, "分享", ExConvert.getInstance().getString2Int("703",
                        0));
                break;
            default:
                break;
        }
    }

    // 自定义方法区域 - end

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through goBack like the header back button and is always
        // consumed, so the WebView's history is walked before the activity closes.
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
                // The WebView is detached from its parent and the bridge removed before destroy;
                // any exception from these calls is printed and teardown goes on.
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

        // Fields are cleared after teardown; onResume and onPause wrap their WebView calls in
        // try/catch, so a null there only prints a stack trace.
        mWvContent = null;
        mShareBean = null;
        mSflRefresh = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Forwards the lifecycle so the WebView resumes the work it paused in onPause.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both request codes equal 1, so this switch first checks for a pending chooser callback.
        // If one exists it breaks out to the chooser handling below; otherwise it treats the
        // result as a finished edit.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_GOODS: // 编辑商品
                    // 与文件选择共用请求码，有待处理的选择回调时交给下方处理
                    if (mFilePathCallback != null || mFilePathCallbackArray != null) {
                        break;
                    }
                    if (mWvContent != null) {
                        mWvContent.reload();
                    }
                    SSToastUtil.getInstance().showGreenOnTop(this, R.string.propose_success);
                    return;
                default:
                    break;
            }
        }

        // Below Lollipop only the single-Uri callback can exist. A cancel or any other code passes
        // null, which closes the page's pending file input.
        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            Uri result = null;
            if (resultCode == RESULT_OK && requestCode == FILE_CHOOSER_RESULT_CODE) {
                if (mFilePathCallback == null)
                    return;

                // The picked content Uri comes from getData; this branch runs only with RESULT_OK
                // and the chooser request code.
                result = intent.getData();
            }

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(result);
                mFilePathCallback = null;
            }
        } else {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK && requestCode == FILE_CHOOSER_RESULT_CODE) {
                if (mFilePathCallbackArray == null)
                    return;
                // With no returned intent, the result falls back to mCameraPhotoPath when it is
                // set; otherwise results stays null.
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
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

            // Clearing the callback after answering it lets onShowFileChooser and openFileChooser
            // accept the next request.
            if (mFilePathCallbackArray != null) {
                mFilePathCallbackArray.onReceiveValue(results);
                mFilePathCallbackArray = null;
            }
        }
    }

    /**
     * 描述：初始View
     */
    private void initView() {
        mWvContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        // Password and form saving are turned off, JavaScript and DOM storage are on, and caching
        // is off with LOAD_NO_CACHE, so each load asks the network.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page reaches JavaScriptInterface methods under the name "webviewhandle"; onDestroy
        // removes the same name.
        mWvContent.addJavascriptInterface(new JavaScriptInterface(this), "webviewhandle");

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldOverrideUrlLoading url = " + url);
                // A non-empty URL different from the current one opens a new screen. It uses
                // MarketWebActivity if the URL has the market-detail mark, WebActivity otherwise.
                // Returning true keeps this WebView on its page.
                if (!ExIs.getInstance().isEmpty(url) && !url.equals(view.getUrl())) {
                    if (url.contains(SSContants.WebMark.MARKET_DETAIL)) {
                        MarketWebActivity.start(mActivity, url, TYPE_URL, "703");
                    } else {
                        WebActivity.start(mActivity, url, TYPE_URL, "703");
                    }
                } else {
                    // An empty URL, or one equal to the current page, returns false, so this
                    // WebView loads it in place.
                    return false;
                }

                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldInterceptRequest url = " + url);
                if (!url.contains(".html") && url.startsWith("file://")) {
                    String path = url.substring("file://".length());
                    File file = new File(path);

                    if (!file.exists()) {
                        int index = url.indexOf(File.separator + "market");

                        // 如果找不到，就不拦截交给webkit直接加载，否则重定向加载
                        if (index > 0) {
                            url =  SSApplication.getInstance().mServerHostUrl  + url.substring(index);
                            ExLog.getInstance().e(TAG + " ====> setWebViewClient shouldInterceptRequest new url = " + url);
                            // If SSMarketUtil.updateHtml returns false, the resource is streamed
                            // straight from the server. If it returns true, the request goes on to
                            // the default handling.
                            boolean result = SSMarketUtil.updateHtml(url, path);

                            if (!result) {
                                // 发送请求，并加载
                                try {
                                    URL wUrl = new URL(url);
                                    URLConnection con = wUrl.openConnection();
                                    InputStream is = con.getInputStream();

                                    // The stream is returned with an empty MIME type and UTF-8
                                    // encoding. If the connection throws, the exception is dropped
                                    // and the request falls through to super.
                                    return new WebResourceResponse("", "UTF-8", is);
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
                // Marks the load as done before hiding the refresh layer, so later setRefresh
                // calls are ignored.
                mIsLoadingSuccess = true;
                if (mSflRefresh != null) {
                    mSflRefresh.hide();
                }

                // 根据能否后退显示或隐藏关闭按钮
                showClose();
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Stores the real progress as the animation target and starts the tick chain only
                // when none is queued, so frequent progress events do not stack messages.
                mProgress = progress;

                if (!mHandler.hasMessages(WHAT_MSG_UPDATE_PROGRESS)) {
                    mHandler.sendEmptyMessage(WHAT_MSG_UPDATE_PROGRESS);
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                ExLog.getInstance().e(TAG + " ====> setWebChromeClient onReceivedTitle title = " + title);

                // Every title event both shows the title and pushes it onto mTitles, which goBack
                // pops.
                setTitle(title);
                mTitles.add(title);
            }

            // Pre-Lollipop WebViews call these openFileChooser overloads by name, so they carry no
            // @Override. While a callback is pending, a new request is not started.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (mFilePathCallback == null) {
                    mFilePathCallback = uploadMsg;

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");

                    // Opens the system chooser for images; the result arrives in onActivityResult
                    // under FILE_CHOOSER_RESULT_CODE.
                    startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Any earlier callback is answered with null before it is replaced, so the page
                // never waits on a callback that was dropped.
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
                // Returning true tells the WebView that this activity will answer
                // filePathCallback.
                return true;
            }
        });
    }

    /**
     * 描述：初始数据
     */
    private void init() {
        // An empty mURL loads nothing, and the loading state from exInitView stays on screen.
        if (!ExIs.getInstance().isEmpty(mURL)) {
            if (mType != TYPE_CONTENT) {
                // Only URL types get the generated query parameters, built from mClickSource; for
                // TYPE_CONTENT, mURL holds HTML markup and is left as is.
                mURL = ExString.getInstance().getGenerateUrl(mURL, SSGenerateNet.getInstance().getGenerateUrlParams(mClickSource));
            }
            ExLog.getInstance().e(TAG + " ====> init mURL = " + mURL);

            if (mType == TYPE_CONTENT) {
                // HTML content is loaded with an empty base URL, so relative links in it have no
                // base to resolve against.
                mWvContent.loadDataWithBaseURL("", mURL, "text/html", "utf-8", null);
            } else if (mURL.startsWith("http://") || mURL.startsWith("https://")) {
                WebActivity.setBridge(mWvContent, mURL, new JavaScriptInterface(this));
                mWvContent.loadUrl(mURL);
            } else if (mURL.startsWith("file://")) {
                mWvContent.loadUrl(mURL);
            } else {
                // Any other string is taken as a path relative to the resource host. Example:
                // "market/a.html" becomes mServerHostResUrl + "market/a.html".
                mWvContent.loadUrl(SSApplication.getInstance().mServerHostResUrl + mURL);
            }
        }
    }

    /**
     * 描述：关闭
     */
    private void showClose() {
        if (mWvContent != null) {
            // The close button is shown only when the WebView has history to go back to. At the
            // first page, back already closes the screen.
            if (mWvContent.canGoBack()) {
                mTvClose.setVisibility(View.VISIBLE);
            } else {
                mTvClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 描述：设置标题
     * @param title
     */
    private void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * 描述：返回上个界面
     */
    private void goBack() {
        // Example: titles [A, B, C] show B and become [A, B]. With one title or none, the title
        // stays as it is.
        if (mTitles.size() > 1) {
            String title = mTitles.get(mTitles.size() - 2);
            setTitle(title);
            mTitles.remove(mTitles.size() - 1);
        }

        // Navigates back inside the WebView while it has history; at the first page it closes the
        // activity through goClose.
        if (mWvContent.canGoBack()) {
            mTvClose.setVisibility(View.VISIBLE);
            mWvContent.goBack();
        } else {
            mTvClose.setVisibility(View.GONE);
            goClose();
        }
    }

    /**
     * 描述：关闭
     */
    private void goClose() {
        // Hides the keyboard through the decor view's window token, which may be null before the
        // window is set up. The base hideSoftInput also runs before finish.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        hideSoftInput();
        finish();
    }

    /**
     * 描述：加载状态
     *
     * @param isLoading
     * @param isError
     * @param isEmpty
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // After a successful load this does nothing. In the error state, tapping the main content
        // retries init; any other state removes that tap handler.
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

    //=============================ExNetIble--start
    @Override
    public Map<String, String> onInitNet(int what) {
        // All seven request codes share the same extra parameters; any other code returns null.
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_GET_GOODS_DETAIL_SHARE:
            case WHAT_GET_USER_DUI_URL:
            case WHAT_QUESTION_DO_REPORT:
            case WHAT_QUESTION_DO_COLLECTION:
            case WHAT_QUESTION_DO_CANCEL_COLLECTION:
            case WHAT_QUESTION_DO_DELETE:
            case WHAT_GET_GOODS_DETAIL:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // The progress dialog opened for the two detail requests is closed before the result is
        // checked, so an empty or failed response does not leave it on screen.
        if (what == WHAT_GET_GOODS_DETAIL || what == WHAT_GET_GOODS_DETAIL_SHARE) {
            dissmisCustomDialog();
        }
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only status 1 counts as success. A null parse is only logged, and any other status
            // shows the server's message.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_USER_DUI_URL:
                        // The generic data is turned back into JSON and parsed as a String to get
                        // the page URL; init then loads it with the generated parameters.
                        mURL = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), String.class);
                        init();
                        break;
                    case WHAT_QUESTION_DO_REPORT:
                        SSToastUtil.getInstance().showGreenOnTop(this, R.string.tip_report_success);
                        break;
                    case WHAT_QUESTION_DO_COLLECTION: // 收藏
                        isFollow = true;
                        SSToastUtil.getInstance().showGreenOnTop(this, R.string.tip_collection_success);
                        break;
                    case WHAT_QUESTION_DO_CANCEL_COLLECTION:
                        isFollow = false;
                        SSToastUtil.getInstance().showGreenOnTop(this, R.string.tip_cancel_collection_success);
                        break;
                    case WHAT_QUESTION_DO_DELETE:
                        SSToastUtil.getInstance().showGreenOnTop(this, R.string.tip_delete_success);
                        // The screen closes 1.5 s after the toast, and the broadcasts are sent at
                        // once so the market list and the user's goods list refresh.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                        MarketMainFragment.sendBroadcastMarketReload(this);
                        MySecondHandActivity.sendBroadcastDeleteGoods(this, userDef);
                        break;
                    case WHAT_GET_GOODS_DETAIL:
                        dissmisCustomDialog();
                        // Copies the detail fields onto a NetGoodsItem and opens the editor with 1
                        // as its first argument, the same value as REQUEST_CODE_UPDATE_GOODS.
                        NetGoodsDetail detail = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetGoodsDetail.class);
                        if (detail != null) {
                            NetGoodsItem item = new NetGoodsItem();
                            item.objId = detail.objId;
                            item.title = detail.title;
                            item.desc = detail.desc;
                            item.type = detail.type;
                            item.images = detail.images;
                            item.category = detail.category;
                            item.originalPrice = detail.originalPrice;
                            item.presentPrice = detail.presentPrice;
                            item.itemType = detail.itemType;
                            MarketPubActivity.start(this, 1, item);
                        } else {
                            SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
                        }
                        break;
                    case WHAT_GET_GOODS_DETAIL_SHARE:
                        dissmisCustomDialog();
                        NetGoodsDetail detail1 = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetGoodsDetail.class);
                        if (detail1 != null) {
                            // Sharing needs "authShare"; without it the user goes to verification
                            // and no sheet is shown.
                            if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authShare")) {//检测是否通过二级验证
                                SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                            } else {
                                NetObjBean bean = new NetObjBean();
                                bean.title = detail1.title;
                                // The first image, if any, becomes the share image; the URL is
                                // mShareUrl, which stays "" until goToMarketDetail sets it.
                                if (!ExIs.getInstance().isEmpty(detail1.images)) {
                                    bean.image = SSImageUtil.getInstance().getUrl(detail1.images.get(0).imageURL);
                                }
                                bean.desc = detail1.desc;
                                bean.url = mShareUrl;
                                // The first built bean is cached, so later share clicks open the
                                // sheet without another request; bridge data already in mShareBean
                                // is kept.
                                if(mShareBean == null)
                                {
                                    mShareBean = bean;
                                }
                                SSDetailShareDialog.getInstance().show(this);
                                SSDetailShareDialog.getInstance().setListener(this, bean);
                            }
                        } else {
                            SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
                        }
                        break;
                }
            } else if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        // Only the detail requests opened the progress dialog, so only they close it; every
        // failure shows the same network-error toast.
        switch (what) {
            case WHAT_GET_GOODS_DETAIL_SHARE:
            case WHAT_GET_GOODS_DETAIL:
                dissmisCustomDialog();
                break;
        }
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
    }

    @Override
    public String[] onInitReceive() {
        // The only action received here is the goods update that sendBroadcastGoodsUpdate sends.
        return new String[]{ACTION_GOOD_UPDATE};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if (ACTION_GOOD_UPDATE.equals(action) && bundle != null) {
            NetGoodsItem item = bundle.getParcelable(MarketPubActivity.EXTRA_UPDATE_ITEMS);
            // Reloads only when the edited item's objId equals this page's mGoodsId, so other open
            // goods pages are left as they are.
            if (item != null && item.objId.equals(mGoodsId)) {
                mWvContent.reload();
                SSToastUtil.getInstance().showGreenOnTop(this, R.string.edit_success);
            }
        }
    }
    //=============================ExNetIble--end

    /**
     * 描述：获取兑吧页面url
     */
    private void getDuiUrl() {
        // Uses the token from userInfo, while the other requests here use getAdminUser().token.
        requestGet(
                SSUserNet.getInstance().getMyAppStatistics("score/getDuibaUrl/<token>/",
                        SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_USER_DUI_URL, true);
    }

    private String getParamFromUrl(String url, String param) {
        String value = "";
        if (!ExIs.getInstance().isEmpty(url) && !ExIs.getInstance().isEmpty(param)) {
            // Matches the first occurrence of param anywhere in the URL. Example:
            // "a?goodsId=7&b=1" gives index 2+8=10, end 11, value "7".
            int index = url.indexOf(param);
            if (index >= 0) {
                index += param.length();
                int end = url.indexOf("&", index);
                // Since index is at least param's length, a found '&' is always past 0; -1 means
                // no '&' follows and the rest of the string is taken.
                if (end > 0) {
                    value = url.substring(index, end);
                } else {
                    value = url.substring(index);
                }
            }
        }
        return value;
    }

    final class JavaScriptInterface {
        private Activity mActivity;

        JavaScriptInterface(Activity activity) {
            this.mActivity = activity;
        }

        //先验
        @JavascriptInterface
        public void goToVcommitSelect() {
            ExLog.getInstance().d("goToVcommitSelect");
            SSAuthValidateUtil.getInstance().startActivityV(mActivity);
        }

        //二验
        @JavascriptInterface
        public void goToVCommit() {
            ExLog.getInstance().d("goToVCommit");
            SSAuthValidateUtil.getInstance().startActivityVDirect(mActivity);
        }

        /**
         * 跳转到个人页面
         */
        @JavascriptInterface
        public void goToPeronalPage(String uid) {
            // Opens the profile for the uid the page passes, with empty strings for the other two
            // arguments.
            PersonInformationActivity.start(MarketWebActivity.this, uid, "", "");
        }

        @JavascriptInterface
        public void contactCreatedUser(String object) {
            SSClickUtil.clickEvent(this.mActivity, 36, "联系TA（私信）", ExConvert.getInstance().getString2Int("703", 0));
            // Parses the page's JSON object; if parsing fails, creator is null and nothing
            // happens.
            NetCreateUser creator = ExConvert.getInstance().getString2Cls(object, NetCreateUser.class);
            if (creator != null) {
                // Contacting yourself opens your own profile. Anyone else opens a chat with the
                // first image URL, or "" when there are none.
                if (creator.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
                    PersonInformationActivity.start(MarketWebActivity.this, creator.objId, "", "");
                } else {
                    String imageURL = creator.images != null && !creator.images.isEmpty() ? creator.images.get(0).imageURL : "";
                    ChatActivity.start(MarketWebActivity.this, creator.huanxinUserName, creator.objId, imageURL, creator.nickName);
                    ExLog.getInstance().d(TAG, "contactCreatedUser" + object);
                }
            }
        }

        @JavascriptInterface
        public void shareGoodsDetail(String title, String desc, String imageUrl, String shareUrl) {
            ExLog.getInstance().d(TAG, "shareGoodsDetail" + title);
            // The bean is built on the bridge thread, but mShareBean and the dialog are set inside
            // the UI-thread runnable.
            final NetObjBean bean = new NetObjBean();
            bean.title = title;
            bean.image = imageUrl;
            bean.desc = desc;
            bean.url = shareUrl;
            // The bridge runs on its own thread: the share sheet is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShareBean = bean;
                    // The share data is stored before the permission check, so a later share click
                    // can use it even if verification was needed this time.
                    if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authShare")) {//检测是否通过二级验证
                        SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                    } else {
                        SSDetailShareDialog.getInstance().show(MarketWebActivity.this);
                        SSDetailShareDialog.getInstance().setListener(MarketWebActivity.this, bean);
                    }
                }
            });
        }

        @JavascriptInterface
        public void goToInvitePage(String uid) {
            ExLog.getInstance().d(TAG, "checkGoodsFollowup:" + uid);
            InventingGiftActivity.start(MarketWebActivity.this, "703");
        }

        @JavascriptInterface
        public void goToQuestionDetail(String questionId, String createdBy, String category) {
            DetailPublicQuestionActivity.start(MarketWebActivity.this, "", questionId, "703");
        }

        @JavascriptInterface
        public void goToMarketDetail(int dealStatus, String detailShareUrl, String sharePic, String shareTitle, String shareDesc, String creadtBy) {
            ExLog.getInstance().d(TAG, "dealStatus:" + dealStatus);
            // Only dealStatus 1 counts as sold; the more dialog reads isSold when the owner opens
            // it.
            isSold = dealStatus == 1;
            NetObjBean bean = new NetObjBean();
            bean.title = shareTitle;
            bean.image = sharePic;
            bean.desc = shareDesc;
            bean.url = detailShareUrl;
            // Stores the share data, share URL and creator id used by the more menu, then posts
            // MSG_WHAT_LOAD_FINISH so the button is shown on the UI thread.
            mShareBean = bean;
            mShareUrl = detailShareUrl;
            mCreateBy = creadtBy;
            mHandler.sendEmptyMessage(MSG_WHAT_LOAD_FINISH);
        }

        @JavascriptInterface
        public void checkGoodsFollowup(String follow) {
            // Only logs the value; isFollow is not set from the page.
            ExLog.getInstance().d(TAG, "checkGoodsFollowup:" + follow);
        }

        @JavascriptInterface
        public void showToast(String content, int status) {
            // Status 1 shows the green toast; any other status shows the black one.
            if (status == 1) {
                SSToastUtil.getInstance().showGreenOnTop(MarketWebActivity.this, content);
            } else {
                SSToastUtil.getInstance().showBlackOnTop(MarketWebActivity.this, content);
            }
        }

        @JavascriptInterface
        public void showImage(String images, String index) {
            if (!ExIs.getInstance().isEmpty(images)) {
                // Comma-separated URLs. Example: "a.jpg,b.jpg" with index "1" opens two images at
                // the second. An input made only of commas splits into an empty array, and the
                // length check skips it.
                String[] strings = images.split(",");
                if (strings.length > 0) {
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.addAll(Arrays.asList(strings));
                    // An index that cannot be parsed falls back to 0.
                    DetailImageActivity.start(MarketWebActivity.this, ExConvert.getInstance().getString2Int(index, 0), urls);
                }
            }
        }

        @JavascriptInterface
        public void finish() {
            // Finishes the activity given to this bridge's constructor, without the keyboard
            // handling in goClose.
            mActivity.finish();
        }
    }
}

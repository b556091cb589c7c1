/*
 * Shows a paged, pull-to-refresh list of community talent entries and lets the user follow or
 * unfollow each one. exInitAfter shows a loading state and requests page 0. onSuccess parses the
 * reply and hands list pages to configUI, which replaces or extends exportAllList and the adapter.
 * Follow buttons in the rows call back into onClick, which reads the button's tag, remembers it in
 * position_tag and sends a follow or cancel request. The reply then flips the matching pair of
 * tagged images. A broadcast, passed through the handler to exMessage, updates the row last opened
 * from the list (position_item).
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.ExportAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetTalent;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list's refresh listener, the adapter's click target for follow buttons, and the
 * network and broadcast callback for its own requests.
 */
public class ExportActivity extends SSBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ExNetIble, ExReceiveIble {
    /**
     * Request code for the list page; onSuccess and onError also use it to tell list replies from
     * follow replies.
     */
    public static final int WHAT_GET_USER_COMMUNITY_TALENT = 1;
    /**
     * Handler message code for a received attention broadcast; kept apart from the request codes 1
     * to 3.
     */
    public static final int WHAT_MESSAGE_ATTENTION = 1001;
    public static final String TAG = ExportActivity.class.getSimpleName();
    public static final String ACTION_EXPORT_ATTENTION_BROADCAST = "export_attention_broadcast";
    /**
     * Bundle key, evaluating to "ExportActivityisAttention"; exMessage reads the value under this
     * key and acts only on "yes" or "no".
     */
    public static final String EXTRA_ATTENTION = TAG+"isAttention";

    /**
     * Request codes for follow and unfollow; both replies are matched to a button through
     * position_tag, so only the most recent click is tracked.
     */
    private static final int WHAT_USER_GET_FOLLOW_UP = 2;
    private static final int WHAT_USER_GET_CANCEL_FOLLOW_UP = 3;

    @ViewInject(R.id.fmu_export_title)
    private SSTittleBar mExportTitle;
    @ViewInject(R.id.fmu_export_listview)
    PullToRefreshListView mExportListView;
    private SSNoMoreLayout mVNoMore;
    /**
     * All rows loaded so far, in page order; row tags carry indexes into this list.
     */
    List<NetTalent> exportAllList = new ArrayList<>();
    private List<NetTalent> lists;

    /**
     * Tag of the last clicked follow button, either "attention" or "attentiol_yet" followed by a
     * row index, e.g. "attention3" or "attentiol_yet3".
     */
    private String position_tag;
    /**
     * Index in exportAllList of the row last opened from the list; exMessage applies broadcast
     * follow changes to this row.
     */
    private int position_item;
    private ExportAdapter exportAdapter;
    private EmptyAdapter mEmptyAdapter;

    /**
     * Zero-based page index of the last list request; 0 means the list is replaced rather than
     * extended.
     */
    private int page = 0;

    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(ExportActivity.class);
    }

    /**
     * Wraps the follow value in a Bundle under EXTRA_ATTENTION and broadcasts it under
     * ACTION_EXPORT_ATTENTION_BROADCAST, the action onInitReceive listens for.
     */
    public static void sendBroadcastAttention(Context context, String attention) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ATTENTION, attention);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_EXPORT_ATTENTION_BROADCAST,bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_export_layout;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        // Passes this activity twice, matching the two callback interfaces it implements.
        initIble(this, this, null);
    }

    @Override
    protected void exInitView() {
        super.exInitView();
        // 标题
        mExportTitle.setTitle(getString(R.string.my_community_export_list), true);
        mExportTitle.getTitle().setTextColor(getResources().getColor(R.color.ss_f7744a));
        mExportTitle.getBack();
        mExportTitle.getExt().setText(R.string.talent_rule);
        mExportTitle.getExt().setTextColor(getResources().getColor(R.color.ss_666666));
        mExportTitle.getExt().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rule page URL is the app's resource host plus a fixed path; it opens in
                // WebActivity.
                String mURL = SSApplication.getInstance().mServerHostResUrl + "/static/role/TalentRule.html";
                WebActivity.start(ExportActivity.this, mURL, WebActivity.TYPE_URL, WebActivity.TYPE_EXPORT_RULE,"");
            }
        });

        // BOTH allows pull-down to reload page 0 and pull-up to load the next page; configUI and
        // setRefresh later narrow or disable this.
        mExportListView.setMode(com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase.Mode.BOTH);
        mExportListView.setOnRefreshListener(this);
        mExportListView.getRefreshableView().setHeaderDividersEnabled(false);
    }

    @Override
    protected void exInitAfter() {
        mExportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not treated as a data row, so row N of exportAllList sits at
                // position N+1; rows without an objId do not open the profile.
                if (position >= 1 && position <= exportAllList.size() && exportAllList.get(position - 1).objId != null) {
                    PersonInformationActivity.start(ExportActivity.this,exportAllList.get(position - 1).objId,"","");
                    position_item = position - 1;
                }
            }
        });
        // Shows the loading state through the empty adapter before the first page arrives.
        setRefresh(true, false, false);
        getCommunityTalent(page, false);
        // Sends "isAttention", which matches neither "yes" nor "no", so exMessage leaves every row
        // unchanged for this broadcast.
        sendBroadcastAttention(mContext,"isAttention");
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // All three request codes get the same extra parameters; any other code gets null.
        Map<String, String> params = null;
        switch (what) {
            case WHAT_GET_USER_COMMUNITY_TALENT:
                params = SSGenerateNet.getInstance().generateParamExt();
                break;
            case WHAT_USER_GET_FOLLOW_UP:      // 用户关注发起
                params = SSGenerateNet.getInstance().generateParamExt();
                break;
            case WHAT_USER_GET_CANCEL_FOLLOW_UP:   // 用户取消关注发起
                params = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty body counts as an error: refresh ends and, if no rows are shown yet, the error
        // state appears.
        if (ExIs.getInstance().isEmpty(result)) {
            mExportListView.onRefreshComplete();
            setRefresh(false, true, false);
        } else {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only status 1 counts as success; a null parse or any other status goes to the
            // failure branch.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_USER_COMMUNITY_TALENT:
                        mExportListView.onRefreshComplete();

                        // data is untyped, so it is written back to JSON and parsed again as a
                        // list of NetTalent.
                        lists = ExConvert.getInstance().getString2List(new Gson().toJson(net.data), NetTalent.class);

                        if (lists == null) {
                            setRefresh(false, false, true);
                            break;
                        }
                        if (lists != null) {
                            configUI(isCache);
                        }
                        break;
                    case WHAT_USER_GET_FOLLOW_UP:
                        // The check ties this reply to a follow button: "attentiol_yet" differs
                        // from "attention" at its ninth character, so an unfollow tag fails it.
                        if (position_tag.startsWith("attention")) {
                            SSToastUtil.getInstance().showGreenOnTop(this, R.string.person_attention_success);

                            ImageView imageView_attention = (ImageView) mExportListView.findViewWithTag(position_tag);
                            imageView_attention.setVisibility(View.GONE);

                            // substring(9) strips the 9-character "attention" prefix, so
                            // "attention3" gives row 3 and its partner tag "attentiol_yet3".
                            ImageView imageView_attention_yet = (ImageView) mExportListView.findViewWithTag("attentiol_yet" + Integer.parseInt(position_tag.substring(9)));
                            imageView_attention_yet.setVisibility(View.VISIBLE);
                            imageView_attention.setEnabled(true);
                            imageView_attention_yet.setEnabled(true);
                            // Recording the new state in the model and handing the list back to
                            // the adapter keeps rows drawn later showing the new state, not only
                            // the current views.
                            exportAllList.get(Integer.parseInt(position_tag.substring(9))).isFollowup = "Yes";
                            
                            exportAdapter.setLists(this,exportAllList);
                        }
                        break;
                    case WHAT_USER_GET_CANCEL_FOLLOW_UP:
                        // substring(13) below strips the 13-character "attentiol_yet" prefix, so
                        // "attentiol_yet3" gives row 3 and partner tag "attention3".
                        if (position_tag.startsWith("attentiol_yet")) {
                            SSToastUtil.getInstance().showGreenOnTop(this, R.string.person_attention_cancel_success);

                            ImageView imageView_attention = (ImageView) mExportListView.findViewWithTag("attention" + Integer.parseInt(position_tag.substring(13)));

                            imageView_attention.setVisibility(View.VISIBLE);

                            ImageView imageView_attention_yet = (ImageView) mExportListView.findViewWithTag(position_tag);
                            imageView_attention_yet.setVisibility(View.GONE);
                            imageView_attention.setEnabled(true);
                            imageView_attention_yet.setEnabled(true);
                            exportAllList.get(Integer.parseInt(position_tag.substring(13))).isFollowup = "No";
                            
                            exportAdapter.setLists(this,exportAllList);
                        }
                        break;
                }
            } else {
                // A null parse is only logged; a server refusal also shows the server's message to
                // the user.
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
                mExportListView.onRefreshComplete();
                setRefresh(false, true, false);
                // Failed follow or unfollow replies go through onError so the button disabled in
                // onClick is enabled again.
                if (what != WHAT_GET_USER_COMMUNITY_TALENT) {
                    onError(what, 0, null, userDef);
                }
            }
        }

    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        switch (what) {
            case WHAT_GET_USER_COMMUNITY_TALENT:
                ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
                SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
                mExportListView.onRefreshComplete();
                setRefresh(false, true, false);
                break;
            case WHAT_USER_GET_FOLLOW_UP:
                if (position_tag.startsWith("attention")) {
                    ImageView imageView_attention_yet = (ImageView) mExportListView.findViewWithTag("attentiol_yet" + Integer.parseInt(position_tag.substring(9)));
                    ImageView imageView_attention = (ImageView) mExportListView.findViewWithTag(position_tag);
                    imageView_attention_yet.setEnabled(true);
                    imageView_attention.setEnabled(true);
                }
                break;
            case WHAT_USER_GET_CANCEL_FOLLOW_UP:
                if (position_tag.startsWith("attentiol_yet")) {
                    ImageView imageView_attention = (ImageView) mExportListView.findViewWithTag("attention" + Integer.parseInt(position_tag.substring(13)));
                    ImageView imageView_attention_yet = (ImageView) mExportListView.findViewWithTag(position_tag);
                    imageView_attention.setEnabled(true);
                    imageView_attention_yet.setEnabled(true);
                }
                break;
        }
        // Runs for every request code, including list errors.
        dissmisCustomDialog();
    }

    /**
     * lists holds the page just parsed in onSuccess; page tells whether it replaces or extends the
     * shown rows.
     */
    private void configUI(boolean isCache) {
        if (lists == null) {
            setRefresh(false, false, true);
        } else if (lists.size() == 0) {
            // An empty later page that came from the network shows the "no more" footer and turns
            // off pull-up. An empty page 0 from the network shows the empty state. A cached empty
            // page changes nothing.
            if (page > 0 && !isCache) {
                setNoMore(mExportListView.getRefreshableView());
                mExportListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else if (page == 0 && !isCache) {
                setRefresh(false, false, true);
            }
        } else {
            removeNoMore(mExportListView.getRefreshableView());
            mExportListView.setMode(PullToRefreshBase.Mode.BOTH);
            if (lists != null) {
                // Page 0, from a first load or a pull-down, builds a new adapter and sets it on
                // the list, which replaces the empty-state adapter.
                if (page == 0) {
                    exportAllList.clear();
                    // The old list is emptied before the field is pointed at the new page's list.
                    exportAllList = lists;

                    exportAdapter = new ExportAdapter();
                    exportAdapter.setLists(this, exportAllList);
                    mExportListView.setAdapter(exportAdapter);
                } else {
                    // Later pages are appended, so row indexes in tags stay valid across pages.
                    exportAllList.addAll(lists);
                    if (lists.size() != 0) {
                        exportAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Set after every non-empty page, since page 0 creates a new adapter without a
            // listener.
            exportAdapter.setClickListener(this);
        }
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_EXPORT_ATTENTION_BROADCAST};
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // The extras are handed to mHandler as a WHAT_MESSAGE_ATTENTION message; exMessage applies
        // them.
        if (action.equals(ACTION_EXPORT_ATTENTION_BROADCAST) && bundle != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MESSAGE_ATTENTION;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MESSAGE_ATTENTION:
                Bundle bundle = msg.getData();
                String isAttention = bundle.getString(EXTRA_ATTENTION);
                // Views are found by tag, so a row without a current view yields null; that is why
                // both are null-checked, while the model is still updated.
                ImageView imageView_attention = (ImageView) mExportListView.findViewWithTag("attention" + position_item);
                ImageView imageView_attention_yet = (ImageView) mExportListView.findViewWithTag("attentiol_yet" + position_item);
                if (!ExIs.getInstance().isEmpty(isAttention)&&isAttention.equals("yes")) {
                    if (imageView_attention != null) {
                        imageView_attention.setVisibility(View.GONE);
                    }
                    if (imageView_attention_yet != null) {
                        imageView_attention_yet.setVisibility(View.VISIBLE);
                    }
                    exportAllList.get(position_item).isFollowup = "Yes";
                } else if (!ExIs.getInstance().isEmpty(isAttention)&&isAttention.equals("no"))  {
                    if (imageView_attention != null) {
                        imageView_attention.setVisibility(View.VISIBLE);
                    }
                    if (imageView_attention_yet != null) {
                        imageView_attention_yet.setVisibility(View.GONE);
                    }
                    exportAllList.get(position_item).isFollowup = "No";
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored, and nothing is sent without a network connection.
        if (!Utility.isFastClick()) {
            if (!HttpUtil.isNetworkAvailable(this)) {
                SSToastUtil.getInstance().showBlackOnTop(this, getString(R.string.common_default_net_error));
            } else {
                position_tag = (String) v.getTag();
                // Compares the first 9 characters: "attention3" starts a follow, while
                // "attentiol_yet3" reads "attentiol" and starts an unfollow.
                if (position_tag.substring(0, 9).equals("attention")) {
                    // Following needs verification status 1; otherwise the verification screen
                    // opens and no request is sent.
                    if (SSAuthValidateUtil.getInstance().getVAuthStatus() != 1) {
                        SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                        return;
                    }
                    getFollowUp("user", exportAllList.get(Integer.parseInt(position_tag.substring(9))).objId);
                } else {
                    getCancelFollowUp("user", exportAllList.get(Integer.parseInt(position_tag.substring(13))).objId);
                }
                // The clicked button stays disabled until onSuccess or onError enables it again,
                // which blocks duplicate requests.
                v.setEnabled(false);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down always restarts from page 0, so configUI replaces the whole list.
        page = 0;
        getCommunityTalent(page, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // page is raised before the request, so configUI sees the page it is handling; an empty
        // network reply there shows the "no more" footer.
        page++;
        getCommunityTalent(page, true);
    }

    /**
     * @param page
     * @param isRefresh 获取用户-社区人才库（page=0是刷新）
     */
    private void getCommunityTalent(int page, boolean isRefresh) {
        // The path template, the page number as text and the user's token are given to SSUserNet
        // to build the request target.
        requestGet(SSUserNet.getInstance().getCommunityTalent("communities/getCommunityTalentNew/<page>/<token>/", String.valueOf(page),
                SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_USER_COMMUNITY_TALENT, isRefresh, true);
    }

    private void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
    }

    /**
     * @param category,objectId 用户关注发起
     */
    private void getFollowUp(String category, String objectId) {
        requestPostByBody(SSUserNet.getInstance().getFollowup("users/followup/<category>/<objectId>/<token>/",
                category, objectId, SSApplication.getInstance().getAdminUser().userInfo.token),
                SSGenerateNet.getInstance().getBody(), WHAT_USER_GET_FOLLOW_UP, true);
    }

    /**
     * @param category,objectId 用户取消关注发起
     */
    private void getCancelFollowUp(String category, String objectId) {
        requestPutByBody(SSUserNet.getInstance().getCancelFollowup("users/cancelFollowup/<category>/<id>/<token>/",
                category, objectId, SSApplication.getInstance().getAdminUser().userInfo.token),
                SSGenerateNet.getInstance().getBody(), WHAT_USER_GET_CANCEL_FOLLOW_UP, true);
    }

    /**
     * 列表加载状态
     *
     * @param isLoading
     * @param isError
     * @param isEmpty
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // Acts only while no talent rows are shown; once the talent adapter has rows, loading,
        // error and empty calls change nothing.
        if (exportAdapter == null || exportAdapter.getCount() <= 0) {
            if (isError) {
                // After an error with nothing shown, pulling is turned off; the empty view's click
                // listener below is then how the user retries.
                mExportListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;
            if (mEmptyAdapter == null) {
                // The empty adapter is created once and set on the list; later calls only swap its
                // state and redraw.
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                mExportListView.getRefreshableView().setFooterDividersEnabled(false);
                mEmptyAdapter.setListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retry uses the pull-down path, so it reloads page 0.
                        onPullDownToRefresh(mExportListView);
                    }
                });
                mExportListView.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(empty);
                mEmptyAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        // Removing first keeps the footer from being added twice when several empty pages arrive.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);

    }

    private void removeNoMore(ListView listView) {
        if (mVNoMore != null) {
            listView.removeFooterView(mVNoMore);
            // Cleared so the next setNoMore builds a new footer view.
            mVNoMore = null;
        }

    }

}

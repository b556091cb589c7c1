/*
 * Shows the users who praised one question in a paged pull-to-refresh list driven by one request
 * type. init and onPullUpToRefresh send the request with the cursor mTs and the page counter
 * mCachePageNum as a tag. onSuccess and onError pass the reply either to setRefresh or to
 * loadQuestionList. setRefresh swaps in an EmptyAdapter for the loading, error or empty states,
 * and loadQuestionList fills or updates QuestionPraiseAdapter. A cached reply for a page can
 * arrive before the network reply for that page, so mCachePageMap keeps the cached rows until the
 * network rows replace them.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.QuestionPraiseAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSQuestionNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestionPraiseList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点赞人员列表
 *
 */
public class PraiseListQuestionActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    public static final String TAG = PraiseListQuestionActivity.class.getSimpleName();

    /**
     * Both extra keys are prefixed with the simple class name, and start and exInitBundle must use
     * these same constants.
     */
    public static final String EXTRA_QUESTION_ID = TAG + "question_id";

    public static final String EXTRA_QUESTION_CATEGORY = TAG + "question_category";

    /**
     * Request code passed with every praise-list request and matched in onInitNet, onSuccess and
     * onError.
     */
    private static final int WHAT_QUESTION_GET_PRAISE_LIST = 1;

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;

    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mLvContent;

    private SSNoMoreLayout mVNoMore;

    private String mQuestionId;

    private String mQuestionCategory;

    private QuestionPraiseAdapter mQuestionAdapter;

    private EmptyAdapter mEmptyAdapter;

    /**
     * Set before each request and cleared once the first non-empty list of that request is shown.
     * Only while it is set does loadQuestionList advance mTs and mCachePageNum, so a network reply
     * that replaces a cached page does not advance them a second time.
     */
    private boolean mIsPage;

    /**
     * True from a pull-down until the next non-empty list is shown. While it is set,
     * loadQuestionList builds a fresh QuestionPraiseAdapter and setRefresh builds a fresh
     * EmptyAdapter instead of updating the old ones.
     */
    private boolean mIsRefresh;

    /**
     * Paging cursor taken from the ts of the last page shown. A value of 0 means the first page,
     * and an empty page only counts as the end of the list when this is above 0.
     */
    private long mTs = 0;

    /**
     * Number of pages shown so far. It is sent as a string tag with each request and compared with
     * userDef to drop cached replies meant for an earlier page.
     */
    private int mCachePageNum = 0;

    /**
     * Rows from cached replies, keyed by page tag, kept until the network reply with the same tag
     * passes them to setData together with the new rows and removes the entry.
     */
    private Map<String, List> mCachePageMap = new HashMap<>();

    public static void start(Activity activity, String questionId, String questionCategory) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUESTION_ID, questionId);
        bundle.putString(EXTRA_QUESTION_CATEGORY, questionCategory);
        ExActivity.getInstance(activity).startNew(PraiseListQuestionActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_question_praise_list;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity for the network and receive callbacks before any request can be
        // sent.
        initIble(this, this, null);
        Intent intent = getIntent();
        if (intent != null) {
            mQuestionId = intent.getStringExtra(EXTRA_QUESTION_ID);
            mQuestionCategory = intent.getStringExtra(EXTRA_QUESTION_CATEGORY);
        }
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.title_question_praise_list, true);
        // Pulling stays off until a non-empty page switches the list to BOTH.
        mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
        mLvContent.setOnRefreshListener(this);

        // There is no praise adapter yet, so the check in setRefresh passes and a new EmptyAdapter
        // shows the loading state.
        setRefresh(true, false, false, false);
    }

    @Override
    protected void exInitAfter() {
        // Setting mIsPage makes the first page shown advance the cursor and the counter.
        mIsPage = true;
        init();
    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        if (SSExtUtil.getInstance().isFastDoubleClick()) {
            return;
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> map = null;

        switch (what) {
            case WHAT_QUESTION_GET_PRAISE_LIST:
                // The cache key includes the question id, so each question's list is cached
                // separately.
                map = SSGenerateNet.getInstance().generateParamExtCache(null, "question_praise_list" + mQuestionId);
                break;

            default:
                break;
        }

        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> isCache:{" + isCache + "}/what:{" + what + "}/result:{" + result + "}");

        // An empty body is treated as a failure and shows the error state, but only when no rows
        // are loaded.
        if (ExIs.getInstance().isEmpty(result)) {
            switch (what) {
                case WHAT_QUESTION_GET_PRAISE_LIST:
                    setRefresh(false, true, false, false);
                    break;

                default:
                    break;
            }
        } else {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_QUESTION_GET_PRAISE_LIST:
                        stopRefreshing();

                        NetQuestionPraiseList questionList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetQuestionPraiseList.class);
                        if (questionList != null) {
                            // An empty first page during a pull-down, or before any rows were
                            // loaded, is forced to the empty state, even when the old adapter still
                            // has rows.
                            if (ExIs.getInstance().isEmpty(questionList.praiseList) && (mIsRefresh || mQuestionAdapter == null)) {
                                setRefresh(false, false, true, true);
                            }
                            // loadQuestionList still runs after the empty state is shown. For an
                            // empty list it only adds the end footer, and only past the first page
                            // for a network reply.
                            loadQuestionList(questionList.praiseList, questionList.ts, isCache, userDef);
                        }
                        break;

                    default:
                        break;
                }
            } else {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");

                    SSToastUtil.getInstance().showBlackOnTop(PraiseListQuestionActivity.this, net.result.message);
                }
                // A failed status shows the error state only when no praise rows are shown. An
                // already loaded list stays as it is.
                switch (what) {
                    case WHAT_QUESTION_GET_PRAISE_LIST:
                        setRefresh(false, true, false, false);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);

        // 网络错误文字提示
        setRefresh(false, true, false, false);

        stopRefreshing();
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        setRefresh(true, false, false, false);

        // Returns to the first page with cursor 0 and page tag "0". mIsRefresh makes the next
        // non-empty list replace the old adapter.
        mTs = 0;
        mCachePageNum = 0;

        mIsPage = true;
        mIsRefresh = true;
        init();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsPage = true;

        // Asks for the page after mTs, tagged with the current counter. For example, after one
        // page has loaded the counter is 1 and the tag is "1".
        requestGet(SSQuestionNet.getInstance().getActionQuestionGetPraiseList("Questions/praiseUsers/<ts>/<ugcId>/<category>/<token>/", mQuestionId, mQuestionCategory, mTs, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_GET_PRAISE_LIST, false, "" + mCachePageNum);
    }

    private void init() {
        requestGet(SSQuestionNet.getInstance().getActionQuestionGetPraiseList("Questions/praiseUsers/<ts>/<ugcId>/<category>/<token>/", mQuestionId, mQuestionCategory, mTs, SSApplication.getInstance().getAdminUser().token), WHAT_QUESTION_GET_PRAISE_LIST, mIsRefresh, "" + mCachePageNum);
    }

    /**
     * Handles four cases in order. A null list shows the empty state. An empty list ends paging
     * past the first page. A cached list tagged for another page is dropped. Any other list is
     * shown.
     */
    private void loadQuestionList(List list, long ts, boolean isCache, String userDef) {
        if (list == null) {
            setRefresh(false, false, true, true);

        } else if (list.size() == 0) {
            // With mTs at 0 nothing happens here, because onSuccess has already forced the empty
            // state for an empty first page.
            if (mTs > 0 && ! isCache) {
                setNoMore(mLvContent.getRefreshableView());
                mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

        } else if (isCache && ! userDef.equals("" + mCachePageNum)) {
            return;
        } else {
            if (isCache) {
                mCachePageMap.put(userDef, list);
            }

            // A non-empty page removes any end footer and allows both pull directions again.
            removeNoMore(mLvContent.getRefreshableView());
            mLvContent.setMode(PullToRefreshBase.Mode.BOTH);

            // The existing adapter is updated unless a pull-down is in progress, in which case a
            // new one is built.
            if (mQuestionAdapter != null && ! mIsRefresh) {
                if (isCache) {
                    mQuestionAdapter.setData(list);
                } else {
                    // The network rows are passed to setData together with the cached rows stored
                    // under the same tag. If no cached reply came first, get returns null here.
                    List removeList = mCachePageMap.get(userDef);
                    mQuestionAdapter.setData(removeList, list);
                    mCachePageMap.remove(userDef);
                }
                mQuestionAdapter.notifyDataSetChanged();
            } else {
                // Setting this adapter also replaces any EmptyAdapter on the list. Clearing
                // mIsRefresh here makes later pages update this adapter.
                mQuestionAdapter = new QuestionPraiseAdapter(mActivity, list);
                mLvContent.setAdapter(mQuestionAdapter);
                mIsRefresh = false;
            }

            // Example: cached page 0 arrives, so mTs takes its ts and the counter becomes 1. The
            // network reply for "0" then only swaps rows, because mIsPage is already false.
            if (mIsPage) {
                mTs = ts;
                mCachePageNum ++;

                mIsPage = false;
            }
        }
    }

    private void startRefreshing() {
        if (mLvContent.getChildCount() > 0) {
            mLvContent.getRefreshableView().setSelection(0);
        }
        mLvContent.setAutoRefreshing();
    }

    private void stopRefreshing() {
        mLvContent.onRefreshComplete();
    }

    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty, boolean isRefresh) {
        // Acts only when isRefresh forces it or when no praise rows are shown, so a failure on a
        // later page leaves the loaded list in place.
        if (isRefresh || mQuestionAdapter == null || mQuestionAdapter.getCount() <= 0) {
            if (isError) {
                // On error pulling is turned off, and a retry goes through the empty adapter's
                // click listener instead.
                mLvContent.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
            empty.isLoading = isLoading;
            empty.isError = isError;
            empty.isEmpty = isEmpty;

            // The existing EmptyAdapter is updated in place unless a pull-down is in progress.
            // Otherwise a new one is set on the list, and its click runs the same reset as a
            // pull-down.
            if (mEmptyAdapter != null && ! mIsRefresh) {
                mEmptyAdapter.setEmpty(empty);
                mEmptyAdapter.notifyDataSetChanged();
            } else {
                mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {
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
        // Removing the footer before adding it keeps it from being added twice.
        listView.removeFooterView(mVNoMore);
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        if (null != mVNoMore) {
            listView.removeFooterView(mVNoMore);
            // Cleared so that the next setNoMore builds a new footer.
            mVNoMore = null;
        }
    }

}

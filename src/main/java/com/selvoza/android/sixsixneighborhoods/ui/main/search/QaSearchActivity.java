/*
 * Runs a keyword search over Q&A posts, shows pages of results in a pull-to-refresh list and opens
 * a detail screen when a row is tapped. The initial keyword, every text change and every pull-down
 * restart at page 0 through search(), which POSTs the keywords with pageNo in the URL. A pull-up
 * raises pageNo first. onSuccess clears mSearchResults on page 0 and appends the results, failures
 * roll pageNo back, and an empty later page sets isEnd to stop further pull-ups. Pull modes are
 * changed through setListMode, which applies them shortly afterwards.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.QaSearshAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQaSearch;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQaSearchItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QaSearchActivity extends SSBaseActivity implements ExNetIble, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    /**
     * Request code for the search, matched in onInitNet, onSuccess and onError.
     */
    public static final int WHAT_MSG_SEARCH = 1;
    public static final String TAG = QaSearchActivity.class.getName();
    public static final String EXTRA_KEYWORDS = TAG + "keywords";

    private QaSearshAdapter mAdapter;
    @ViewInject(R.id.qs_lv_content)
    private PullToRefreshListView mContentView;
    @ViewInject(R.id.pub_sv_search)
    private SearchView mSearchView;
    private SSNoMoreLayout mVNoMore;
    private EditText mSearchText;
    private String mKeywords;
    /**
     * Zero-based page requested last. A pull-up raises it before sending, and a failed reply
     * lowers it back.
     */
    private int pageNo = 0;
    /**
     * Set when a page after the first comes back empty. It blocks pull-up until a pull-down or a
     * text change clears it.
     */
    private boolean isEnd = false;
    /**
     * The list handed to the adapter. Results are cleared and appended here, followed by
     * notifyDataSetChanged, rather than by replacing the adapter.
     */
    private ArrayList<NetQaSearchItem> mSearchResults = new ArrayList<>();
    /**
     * Empty view for the error and no-result states. It is created at the end of exInitView, after
     * the listeners that use it are attached.
     */
    private SSRefreshLayout mSflRefresh;

    @ViewInject(R.id.pub_tv_back)
    private View mBack;

    public static void start(Activity activity, String key) {
        Bundle bundle = new Bundle();
        // A blank key is left out of the bundle, so mKeywords is null in the new screen.
        if(!StringUtils.isBlank(key)) {
            bundle.putString(EXTRA_KEYWORDS, key);
        }
        ExActivity.getInstance(activity).start(QaSearchActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_qa_search;
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String,String> map = null;

        switch (what) {
            case WHAT_MSG_SEARCH:
                map = SSGenerateNet.getInstance().generateParamExt(null);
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
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_MSG_SEARCH:
                        NetQaSearch searchResult = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetQaSearch.class);

                        // Replies are dropped while the search text is blank, for example a reply
                        // that arrives after the user cleared the text, so the emptied list stays
                        // empty.
                        if(!StringUtils.isBlank(mKeywords)) {
                            if(searchResult != null && !ExIs.getInstance().isEmpty(searchResult.ugcList)) {
                                // Page 0 replaces the rows, and later pages append to them.
                                if(pageNo == 0) {
                                    mSearchResults.clear();
                                }
                                mSearchResults.addAll(searchResult.ugcList);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty first page shows the no-result view and allows only
                                // pull-down. An empty later page marks the end and adds the
                                // footer.
                                if(pageNo == 0) {
                                    mSearchResults.clear();
                                    mAdapter.notifyDataSetChanged();
                                    setRefresh(false, false, true);
                                    setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    isEnd = true;
                                    setNoMore(mContentView.getRefreshableView());
                                    setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                        }

                        // The refresh indicator is stopped for every successful reply, including
                        // dropped ones.
                        mContentView.onRefreshComplete();
                        break;
                    default:
                        break;
                }
            } else {
                // Example: a pull-up raised pageNo from 1 to 2 and the reply failed. It goes back
                // to 1, so the next pull-up asks for page 2 again.
                if (pageNo > 0) {
                    pageNo--;
                }
                mContentView.onRefreshComplete();
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");

                    SSToastUtil.getInstance().showBlackOnTop(this , net.result.message);
                }
            }
        } else {
            // An empty body rolls pageNo back the same way as a failed status.
            if (pageNo > 0) {
                pageNo--;
            }
            mContentView.onRefreshComplete();
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        switch (what) {
            case WHAT_MSG_SEARCH:
                // A failed first page shows the error view and allows only pull-down. A failed
                // later page only undoes the pull-up's increment.
                if(pageNo == 0) {
                    setRefresh(false, true, false);
                    setListMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pageNo--;
                }
                mContentView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    @Override
    protected void exInitBundle() {
        initIble(this, null, null);
        mKeywords = getIntent().getStringExtra(EXTRA_KEYWORDS);
    }

    @Override
    protected void exInitView() {
        mBack.setOnClickListener(this);

        mContentView.setMode(PullToRefreshBase.Mode.BOTH);
        mContentView.setOnRefreshListener(this);
        mAdapter = new QaSearshAdapter(this, mSearchResults);
        mContentView.setAdapter(mAdapter);
        mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is read from the tag stored under R.id.child_position on the row
                // view. A row without that tag does nothing when tapped.
                NetQaSearchItem searchItem = (NetQaSearchItem) view.getTag(R.id.child_position);
                if (searchItem == null) {
                    return;
                }
                String title = SSQuestionUtil.getInstance().getNameByCategory(searchItem.category);
                // Category type 5 opens DetailActivityQuestionActivity, and any other type opens
                // DetailPublicQuestionActivity.
                if (SSQuestionUtil.getInstance().getTypeByCategory(searchItem.category) == 5) {
                    DetailActivityQuestionActivity.start(QaSearchActivity.this, title, searchItem.objId, "903");
                } else {
                    DetailPublicQuestionActivity.start(QaSearchActivity.this ,  title ,searchItem.objId , "903");
                }
                mSearchText.clearFocus();
            }
        });

        // The platform SearchView's inner plate, text field and close button are found by their
        // framework id names so they can be restyled and hooked.
        int search_plate_id = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = mSearchView.findViewById(search_plate_id);
        searchPlateView.setBackgroundColor(Color.TRANSPARENT);

        int searchSrcTextId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        mSearchText = (EditText) mSearchView.findViewById(searchSrcTextId);

        mSearchText.setHint(R.string.search_qa);
        mSearchText.setTextSize(16);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)mSearchText.getLayoutParams();
        lParams.gravity = Gravity.CENTER_VERTICAL;
        mSearchText.setLayoutParams(lParams);
        mSearchText.setHintTextColor(getResources().getColor(R.color.line_color));

        View closeView = mSearchView.findViewById(mSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchText.setText(null);
                mContentView.onRefreshComplete();
            }
        });

        mSearchView.setIconified(false);// 设置searchView处于展开状态
        mSearchView.setSubmitButtonEnabled(false);// 设置该SearchView不显示提交按钮
        // The initial keyword goes into the field before the query listener below is attached.
        // That leaves the explicit search() call as the only request for page 0 at startup.
        mSearchText.setText(mKeywords);
        if(mKeywords != null) {
            mSearchText.setSelection(mKeywords.length());
        }
        search();

        // Touching the view keeps it expanded. Returning false lets the touch continue to the
        // normal handling.
        mSearchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSearchView.setIconified(false);
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing empties the results and hides the empty view.
                mSearchResults.clear();
                mAdapter.notifyDataSetChanged();
                mSflRefresh.hide();
                return false;
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every edit restarts paging at page 0 and removes the end footer. Blank text
                // empties the list without sending a request, and any other text searches at once.
                mKeywords = newText;
                pageNo = 0;
                isEnd = false;
                mContentView.onRefreshComplete();
                removeNoMore(mContentView.getRefreshableView());
                if(StringUtils.isBlank(mKeywords)) {
                    mSearchResults.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    search();

                }
                mSflRefresh.hide();
                setListMode(PullToRefreshBase.Mode.BOTH);
                return false;
            }
        });

        mSflRefresh = new SSRefreshLayout(this);
        mSflRefresh.setEmptyType(3);
        mSflRefresh.getMainContent().setBackgroundColor(Color.TRANSPARENT);
        // The refresh layout is set as the list's empty view and starts hidden until setRefresh
        // shows it.
        mContentView.setEmptyView(mSflRefresh);
        mSflRefresh.hide();
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();

    }

    private void search() {
        // The keywords go into the POST body, while the page number and the admin user's token
        // fill the URL template.
        String body = SSUserNet.getInstance().getQaSearchCode(mKeywords);
        requestPostByBody(SSUserNet.getInstance().searchUser("Systems/searchAppUgc/<page>/<token>/", String.valueOf(pageNo), SSApplication.getInstance().getAdminUser().userInfo.token), body, WHAT_MSG_SEARCH, true);
    }

    private void setListMode(final PullToRefreshBase.Mode mode) {
        // The mode is applied 50 ms later on a Handler bound to the calling thread's looper. It
        // therefore runs after the current callback, including the onRefreshComplete calls that
        // follow setListMode in onSuccess and onError.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mContentView.setMode(mode);
            }
        }, 50);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down always resets paging, even when the text is blank and no request is sent.
        pageNo = 0;
        isEnd = false;

        if(!StringUtils.isBlank(mKeywords)) {
            search();
        } else {
            mContentView.onRefreshComplete();
        }

        // The footer is removed and both directions are enabled again whether or not a search was
        // sent.
        removeNoMore(mContentView.getRefreshableView());
        setListMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // While isEnd is set, a pull-up sends nothing.
        if(!isEnd) {
            if(!StringUtils.isBlank(mKeywords)) {
                // The page number is raised before the request, and onSuccess or onError lowers it
                // again if the request fails.
                pageNo++;
                search();
            } else {
                mContentView.onRefreshComplete();
            }
        }
    }

    private void setNoMore(ListView listView) {
        if (mVNoMore == null) {
            mVNoMore = new SSNoMoreLayout(mContext);
        }
        listView.removeFooterView(mVNoMore);
        // Removing the footer before adding it keeps it from being added twice.
        listView.addFooterView(mVNoMore);
    }

    private void removeNoMore(ListView listView) {
        if (null != mVNoMore) {
            listView.removeFooterView(mVNoMore);
            // Cleared so that the next setNoMore builds a new footer.
            mVNoMore = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pub_tv_back:
                // The back control hides the soft keyboard, when one is active, before closing the
                // screen.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                finish();
                break;
        }
    }

    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // Makes the empty view visible and selects its loading, error or empty state. A text
        // change and a close both hide it again.
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isEmpty);
    }
}

/*
 * Shows the participants of one activity. The list is loaded from the server page by page, with
 * pull-down to reload, pull-up for the next page and a keyword search. For the creator of a type 1
 * activity, a swipe menu marks goods as delivered or payment as received. exInitView builds the
 * views and both adapters, and exInitAfter requests page 0. onSuccess stores the reply's list,
 * type and total, then setPage merges the rows into mActivityParticipantInfos behind mAdapter.
 * Search replies fill only mSearchAdapter. isSearchMode picks which adapter is shown and which one
 * menu clicks read. The shared page counter is stepped back when a request fails, and mResumed
 * gates the UI updates.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.SwipeListView;
import com.torsano.lib.ext.widget.pulltorefrsh.SwipePullToRefreshListView;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenu;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuCreator;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuItem;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.easemob.util.DensityUtil;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.HdParticipantsAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSActivityNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPartake;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetParticipantListInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSGuideUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSSearchView;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动的参与名单
 *
 */
public class ParticipantListActivity extends SSBaseActivity implements ExNetIble, PullToRefreshBase.OnRefreshListener2<SwipeListView> {
    /* 日志定义的TAG */
    private static final String TAG = ParticipantListActivity.class.getSimpleName();
    /* 活动ID */
    private static final String Extra_ACTIVITY_INFO_ID = TAG + "_extra.activity.id";
    /* 活动创建人ID */
    private static final String Extra_ACTIVITY_CREATOR_ID = TAG + "_extra.activity.user.id";

    /**
     * Request codes handed to requestGet and requestPostByBody; the same value comes back as
     * `what` in onInitNet, onSuccess and onError to pick how each reply is handled.
     */
    private static final int WHAT_GET_ACTIVITY_PARTICIPANT_LIST = 1;
    private static final int WHAT_SET_PARTAKE_MANAGER_STATUS = 2;
    private static final int WHAT_SEARCH_PARTAKE = 3;

    /**
     * Used both as swipe menu item ids and as the `type` value sent to the status endpoint, so
     * these numbers must match what the server expects.
     */
    private static final int DELIVER_GOODS = 1;         // 发货
    private static final int RECEIPT_GOODS = 2;         // 团款到账

    /* 标题 */
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;                // 标题栏
    /* 参与者列表 */
    @ViewInject(R.id.activity_participant_list)
    private SwipePullToRefreshListView mParticipantsListView;
    /* 车友list */
    private ArrayList<NetPartake> mActivityParticipantInfos = new ArrayList<>();
    /**
     * mAdapter shows the paged list; mSearchAdapter holds only the latest search reply, so
     * clearing the query shows the paged rows again without a new request.
     */
    private HdParticipantsAdapter mAdapter;
    private HdParticipantsAdapter mSearchAdapter;
    /* 活动ID */
    private String activityID;
    /* 分页标志 */
    private int page = 0;
    /* 是否是创建人 */
    private boolean isCreator;
    /* 本次请求返回的数据 */
    private ArrayList<NetPartake> mTempList;
    /* 用户搜索条件 */
    @ViewInject(R.id.fmq_rl_search_top)
    private SSSearchView mSearchView;
    /* 列表是否超出一屏 */
    private boolean isMoreItem = false;
    /* 用于标记是否是搜索 */
    private boolean isSearchMode = false;
    /* 用于标记是否已加载到最后一页 */
    private boolean isPageEnd = false;
    /* listview总数 */
    @ViewInject(R.id.total_num_more)
    private TextView mTotalMoreView;
    /**
     * Both total views are injected by annotation and looked up again by the same ids in
     * exInitView.
     */
    @ViewInject(R.id.total_num)
    private TextView mTotalView;
    /**
     * Footer added to the inner list only when a later page comes back empty while the list
     * overflows one screen; setPage removes it first on every reply.
     */
    private TextView mTotalFootView;
    private ListView mListView;
    /**
     * Label read from resources in exInitView; getTotalNumString appends the count to it, so it
     * must be set before any total is formatted.
     */
    private String mTotalNumStr;
    private String mNoMoreStr;
    private String mErrMsg;
    /**
     * Total from the latest list reply, shown in the header, the overflow label and the
     * end-of-list footer.
     */
    private int mTotalNum = 0;
    /**
     * Activity type from the latest list reply; type 1 together with isCreator enables the swipe
     * menu and the guide.
     */
    private int acitvityType; //活动类型
    /**
     * While false, setPage, errHandler and stopRefreshing do nothing, so a list reply that arrives
     * while paused is stored in mTempList but never merged into the shown rows.
     */
    private boolean mResumed;
    /**
     * Cleared by the first onScroll call, so the automatic refresh animation there runs once.
     */
    private boolean isFirstIn;
    private EmptyAdapter mEmptyAdapter;
    /**
     * Last typed or submitted query; a blank value means search mode is off.
     */
    private String mKeyWord;


    @Override
    protected int exInitLayout() {
        return R.layout.activity_participant_list;
    }

    @Override
    protected void exInitBundle() {
        // Registers this activity as the network callback, so its onInitNet, onSuccess and onError
        // handle every reply.
        initIble(this, null, null);

    }

    /**
     * 进入活动参与名单
     *
     * @param mActivity        Activity
     * @param activityInfoID   活动id
     * @param activityCreateID 活动创建人ID
     */
    public static void start(Activity mActivity,
                             String activityInfoID, String activityCreateID) {
        // Both ids are passed as string extras under keys built from the class name. exInitView
        // calls equals on the creator id, so callers must pass a non-null creator id.
        Bundle bundle = new Bundle();
        bundle.putString(Extra_ACTIVITY_INFO_ID, activityInfoID);
        bundle.putString(Extra_ACTIVITY_CREATOR_ID, activityCreateID);
        ExActivity.getInstance(mActivity).start(ParticipantListActivity.class, bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume; see mResumed.
        mResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
    }

    /**
     * 设置请求时的刷新状态,如果有缓存数据展示缓存数据，无缓存数据展示刷新动画等。
     *
     * @param isLoading 是否加载中
     * @param isError   是否出错
     * @param isEmpty   是否无数据
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // A placeholder is shown only while mAdapter has no rows; once rows exist this call does
        // nothing, so a failed reload keeps the old rows on screen.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            if (isError) {
                // On error, pulling is disabled so that retrying goes through the placeholder's
                // click, which switches it back to loading and requests the current page.
                mParticipantsListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            EmptyAdapter.Empty mEmpty = new EmptyAdapter.Empty();
            mEmpty.isLoading = isLoading;
            mEmpty.isError = isError;
            mEmpty.isEmpty = isEmpty;
            // The placeholder adapter is built once and then only given a new state; both branches
            // set it on the list because setPage may have replaced it with mAdapter.
            if (mEmptyAdapter == null) {
                mEmptyAdapter = new EmptyAdapter(mActivity, mEmpty, EmptyAdapter.TYPE_REFRESH);
                mEmptyAdapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRefresh(true, false, false);
                        getHDPartakeList(true, activityID, page);
                    }
                });
                mParticipantsListView.setAdapter(mEmptyAdapter);
            } else {
                mEmptyAdapter.setEmpty(mEmpty);
                mParticipantsListView.setAdapter(mEmptyAdapter);
            }
        }
    }

    /**
     * Called from onError. It ends the pull indicator, logs the network error text and shows the
     * error placeholder only when no rows are loaded.
     */
    private void errHandler() {
        if (mResumed) {
            stopRefreshing();
            ExLog.getInstance().e(mErrMsg);
            if (mActivityParticipantInfos == null || mActivityParticipantInfos.size() == 0) {
                setRefresh(false, true, false);
            }
        }
    }

    void stopRefreshing() {
        if (mResumed) {
            mParticipantsListView.onRefreshComplete();
        }
    }

    /**
     * 设置分页参数，获取分页后的数据
     *
     * @param whichPage 分页节点
     */
    void setPage(int whichPage) {
        // Everything here depends on mResumed; mTempList is null only before the first successful
        // list reply.
        if (mResumed) {
            if (mTempList != null) {
                if (isCreator && acitvityType == 1) {
                    SSGuideUtil.getInstance().showGuidePartiList(ParticipantListActivity.this, findViewById(R.id.root));
                }

                // The footer is removed first so the addFooterView below never adds it a second
                // time.
                mListView.removeFooterView(mTotalFootView);

                isPageEnd = false;
                // Page 0 (first load or pull-down) replaces all rows and resets the mode to BOTH,
                // undoing the PULL_FROM_START set at list end or the DISABLED set after an error.
                if (whichPage == 0) {
                    mParticipantsListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mActivityParticipantInfos.clear();
                    mActivityParticipantInfos.addAll(mTempList);
                    mAdapter.setList(mActivityParticipantInfos, acitvityType);

                    // Only the creator of a type 1 activity gets the swipe menu; in every other
                    // case the menu creator is cleared so rows cannot be swiped open.
                    if (acitvityType == 1 && isCreator) {
                        // create a MenuCreator
                        SwipeMenuCreator creator = new SwipeMenuCreator() {

                            @Override
                            public void create(SwipeMenu menu) {
                                // create "open" item
                                SwipeMenuItem openItem = new SwipeMenuItem(
                                        ParticipantListActivity.this);
                                // set item id
                                openItem.setId(DELIVER_GOODS);
                                // set item background
                                openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.ss_7ed321)));
                                // set item width
                                openItem.setWidth(DensityUtil.dip2px(ParticipantListActivity.this, 64));
                                // set item title
                                openItem.setTitle(getResources().getString(R.string.delivery));
                                // set item title fontsize
                                openItem.setTitleSize(16);
                                // set item title font color
                                openItem.setTitleColor(Color.WHITE);
                                // add to menu
                                menu.addMenuItem(openItem);

                                // Items are indexed in the order they are added, so this second
                                // item is index 1, which the click listener maps to RECEIPT_GOODS.
                                SwipeMenuItem openItem1 = new SwipeMenuItem(
                                        ParticipantListActivity.this);
                                // set item id
                                openItem1.setId(RECEIPT_GOODS);
                                openItem1.setSpacing(2);
                                openItem1.setSpacingBackgrount(getResources().getDrawable(R.drawable.partake_swipe_spacing));
                                // set item background
                                openItem1.setBackground(new ColorDrawable(getResources().getColor(R.color.ss_f7744a)));
                                // set item width
                                openItem1.setWidth(DensityUtil.dip2px(ParticipantListActivity.this, 64));
                                // set item title
                                openItem1.setTitle(getResources().getString(R.string.gathering));
                                // set item title fontsize
                                openItem1.setTitleSize(16);
                                // set item title font color
                                openItem1.setTitleColor(Color.WHITE);
                                // add to menu
                                menu.addMenuItem(openItem1);
                            }
                        };
                        mParticipantsListView.setMenuCreator(creator);
                    } else {
                        mParticipantsListView.setMenuCreator(null);
                    }

                    // Setting mAdapter here also replaces the placeholder adapter that setRefresh
                    // may have installed.
                    mParticipantsListView.setAdapter(mAdapter);
                } else {
                    // A non-empty later page is appended to the rows that mAdapter already shows,
                    // so only a data refresh is needed.
                    if (mTempList != null && mTempList.size() > 0) {
                        mActivityParticipantInfos.addAll(mTempList);
                        mAdapter.notifyDataSetChanged();
                    } else if (isMoreItem) {
                        mTotalFootView.setText(getTotalNumString(mTotalNum));
                        mListView.addFooterView(mTotalFootView);
                        isPageEnd = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Pull-up is turned off so no more pages are requested; pull-down
                                // still works, and its page-0 reply restores BOTH.
                                mParticipantsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }, 50);
                    }
                }
            }
            // Reached even when no new rows arrived; with no rows at all the empty placeholder is
            // shown, otherwise the search bar visibility is updated.
            if (mActivityParticipantInfos == null || mActivityParticipantInfos.size() == 0) {
                setRefresh(false, false, true);
            } else {
                showPartiNum();
            }
        }
    }

    /**
     * Decides by the number of loaded rows, not mTotalNum; for example, a total of 30 with only 9
     * rows loaded keeps the search bar hidden.
     */
    private void showPartiNum() {
        // 不少于10人且是创建人时，显示搜索
        if (mActivityParticipantInfos.size() >= 10 && isCreator) {
            mSearchView.setVisibility(View.VISIBLE);
        } else {
            mSearchView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void exInitView() {
        mTotalNumStr = getResources().getString(R.string.total_num);
        mNoMoreStr = getResources().getString(R.string.common_default_no_more);
        mErrMsg = getResources().getString(R.string.common_default_net_error);

        // Both ids come from the extras that start() stores.
        activityID = getIntent().getStringExtra(Extra_ACTIVITY_INFO_ID);
        String userId = getIntent().getStringExtra(Extra_ACTIVITY_CREATOR_ID);

        // 设置标题
        mTbTitle.setTitle(R.string.title_participant, true);

        mTotalView = (TextView) findViewById(R.id.total_num);
        mTotalMoreView = (TextView) findViewById(R.id.total_num_more);

        // 是活动发布者
        isCreator = userId.equals(SSApplication.getInstance().getAdminUser().userInfo.objId);
        // 是否首次进入
        isFirstIn = true;

        // Both adapters get the same init values, so rows render alike whichever adapter is shown.
        mAdapter = new HdParticipantsAdapter();
        mSearchAdapter = new HdParticipantsAdapter();

        mAdapter.init(ParticipantListActivity.this, isCreator, activityID);
        mSearchAdapter.init(ParticipantListActivity.this, isCreator, activityID);

        mParticipantsListView = (SwipePullToRefreshListView) findViewById(R.id.activity_participant_list);
        mParticipantsListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The inner ListView is where the total footer is added and removed.
        mListView = mParticipantsListView.getRefreshableView();
        mParticipantsListView.setOnRefreshListener(this);
        mParticipantsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView _View, int _Item, int _Visible, int _Count) {
                // 搜索模式下不显示总数
                if (isSearchMode) {
                    mTotalView.setVisibility(View.GONE);
                    mTotalMoreView.setVisibility(View.GONE);
                } else {
                    // When every item fits on screen, the header total shows and isMoreItem is
                    // false. Otherwise the overflow label shows, except when the last item is
                    // visible and the item count is 3 above the adapter's rows. For example, with
                    // 20 rows, a count of 23 and last visible position 22, the label is hidden.
                    if (_Visible == _Count) {
                        isMoreItem = false;
                        mTotalView.setText(mTotalView.getText());
                        mTotalView.setVisibility(View.VISIBLE);
                        mTotalMoreView.setVisibility(View.GONE);
                    } else {
                        mTotalView.setVisibility(View.GONE);
                        isMoreItem = true;
                        if (mListView.getLastVisiblePosition() == _Count - 1
                                && (_Count - mAdapter.getCount()) == 3) {
                            mTotalMoreView.setVisibility(View.GONE);
                        } else {
                            mTotalMoreView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // 首次进入时触发一次自动刷新
                if (isFirstIn) {
                    mParticipantsListView.setAutoRefreshing();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mParticipantsListView.onRefreshComplete();
                        }
                    }, 50);
                    isFirstIn = false;
                }
            }
        });

        mParticipantsListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Stays true when nothing is sent; it becomes false only after a status request
                // goes out.
                boolean mSWipe = true;

                // Position indexes the adapter currently shown. The menu exists only when setPage has
                // installed a creator for type 1 with the creator signed in.
                NetPartake mNetPartake = (NetPartake) (isSearchMode ? mSearchAdapter : mAdapter).getItem(position);

                int type;
                // 第一个菜单项为发货，其余为团款到账
                if (index == 0) {
                    if (mNetPartake.sendStatus) {
                        return mSWipe;
                    }

                    type = DELIVER_GOODS;
                } else {
                    if (mNetPartake.payStatus) {
                        return mSWipe;
                    }

                    type = RECEIPT_GOODS;
                }

                // The local flag is set and the adapter is refreshed only on the path that sends
                // the request.
                if (!HttpUtil.isNetworkAvailable(ParticipantListActivity.this)) {
                    showHttpErrorToast();
                } else {
                    if (type == DELIVER_GOODS) {
                        // The flag is set before the server replies; onSuccess has no case for
                        // this request code and onError does not change it, so the row keeps the
                        // new state whatever the reply.
                        mNetPartake.sendStatus = true;
                    } else {
                        mNetPartake.payStatus = true;
                    }
                    setPartakeStatus(activityID, type, mNetPartake.objId);

                    (isSearchMode ? mSearchAdapter : mAdapter).notifyDataSetChanged();

                    mSWipe = false;
                }

                return mSWipe;
            }
        });


        // Stays hidden until showPartiNum finds enough loaded rows.
        mSearchView.setVisibility(View.GONE);
        mSearchView.setSearchTextHint(getResources().getString(R.string.search_participants));
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView _View, int _Id, KeyEvent type) {

                // Only the search action is handled; returning false leaves the event unconsumed.
                if (_Id == EditorInfo.IME_ACTION_SEARCH) {
                    String mText = mSearchView.getSearchText();

                    // A null query becomes empty, which counts as blank and switches back to the
                    // full list.
                    if (StringUtils.isNull(mText)) {
                        mText = "";
                    }

                    mKeyWord = mText;
                    isSearchMode = !StringUtils.isBlank(mKeyWord);

                    if (StringUtils.isBlank(mKeyWord)) {
                        mParticipantsListView.setAdapter(mAdapter);
                    } else {
                        mParticipantsListView.setAdapter(mSearchAdapter);
                        searchPartakeList(activityID, mKeyWord);
                    }
                }

                return false;
            }
        });
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every text change sends its own search request, so typing three letters sends
                // three requests; each reply that arrives replaces mSearchAdapter's rows, so the
                // last reply to arrive wins.
                mKeyWord = charSequence.toString();
                isSearchMode = !StringUtils.isBlank(mKeyWord);

                if (StringUtils.isBlank(charSequence.toString())) {
                    mParticipantsListView.setAdapter(mAdapter);
                } else {
                    mParticipantsListView.setAdapter(mSearchAdapter);
                    searchPartakeList(activityID, mKeyWord);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // The footer is built once here; setPage refreshes its text with the current total before
        // adding it.
        if (mTotalFootView == null) {
            mTotalFootView = getFootView();
        }

        // 设置刷新组件的状态
        setRefresh(true, false, false);
    }

    /**
     * 获取报名该活动的参与者列表
     *
     * @param cache      是否缓存
     * @param id         活动ID
     * @param pageNumber 加载请求更多页数
     */
    void getHDPartakeList(boolean cache, String id, int pageNumber) {
        // SSActivityNet fills the path placeholders with the activity id, the page number and the
        // user's token.
        String url = SSActivityNet.getInstance().getActionParaGetPartakeList(
                "activity/getActivityPartakeListNew/<activityId>/<page>/<token>/", id, pageNumber, SSApplication.getInstance().getAdminUser().token);

        // The third argument is the inverse of cache: first load and pull-up pass cache true, so
        // they send false here, while pull-down sends true.
        requestGet(url, WHAT_GET_ACTIVITY_PARTICIPANT_LIST, !cache);
    }

    /**
     * 设置参与状态
     *
     * @param activityId 活动ID
     * @param type       发货：1，团款到账：2
     * @param partakeId  参与活动人的ID
     */
    void setPartakeStatus(String activityId, int type, String partakeId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("activityId", activityId);
            // type is sent as the number 1 or 2, matching DELIVER_GOODS and RECEIPT_GOODS.
            jo.put("type", type);
            jo.put("partakeId", partakeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = SSActivityNet.getInstance().replaceToken("activity/setPartakeManagerStatus/<token>/",
                SSApplication.getInstance().getAdminUser().token);

        requestPostByBody(url, jo.toString(), WHAT_SET_PARTAKE_MANAGER_STATUS, true);
    }

    /**
     * 搜索报名信息
     *
     * @param activityId 活动ID
     * @param keyword    关键字
     */
    void searchPartakeList(String activityId, String keyword) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("activityId", activityId);
            jo.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = SSActivityNet.getInstance().replaceToken("activity/searchPartake/<token>/",
                SSApplication.getInstance().getAdminUser().token);

        // The reply is handled in onSuccess under WHAT_SEARCH_PARTAKE and only touches
        // mSearchAdapter.
        requestPostByBody(url, jo.toString(), WHAT_SEARCH_PARTAKE, true);
    }

    private void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(ParticipantListActivity.this, mErrMsg);
    }

    /**
     * Builds the end-of-list footer in code: 50 dp tall, right-aligned text with 25 dp right
     * padding, 18 dp text.
     */
    private TextView getFootView() {
        TextView mFootView = new TextView(ParticipantListActivity.this);
        mFootView.setText(getTotalNumString(mTotalNum));
        mFootView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ParticipantListActivity.this, 50));
        mFootView.setPadding(0, 0, DensityUtil.dip2px(ParticipantListActivity.this, 25), 0);
        mFootView.setLayoutParams(layoutParams);
        mFootView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mFootView.setBackgroundResource(R.color.ss_eeebeb);

        return mFootView;
    }

    /**
     * Only the number after the label is styled: with a label L and a total of 42, the characters
     * "42" from L.length() to the end get a 22 dp size and style 1, which is Typeface.BOLD.
     */
    private SpannableString getTotalNumString(int totalNum) {
        SpannableString ss = new SpannableString(mTotalNumStr + totalNum);
        ss.setSpan(new AbsoluteSizeSpan(22, true), mTotalNumStr.length(), ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(0x0001), mTotalNumStr.length(), ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    protected void exInitAfter() {
        // The first list request, for page 0, with cache passed as true.
        getHDPartakeList(true, activityID, page);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        super.exMessage(what, msg);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> swipeListViewPullToRefreshBase) {
        // Resetting to 0 makes setPage replace the rows instead of appending to them.
        page = 0;
        getHDPartakeList(false, activityID, page);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> swipeListViewPullToRefreshBase) {
        // The page is advanced before the request; a failed reply or onError steps it back, but an
        // empty page leaves it advanced.
        ++page;
        getHDPartakeList(true, activityID, page);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Codes with no case here return null.
        Map<String, String> mReq = null;

        switch (what) {
            case WHAT_GET_ACTIVITY_PARTICIPANT_LIST:
                // List requests get a parameter set tied to the named cache entry; the status and
                // search requests use plain parameters.
                mReq = SSGenerateNet.getInstance().generateParamExtCache(null, "activity_participant_list");
                break;
            case WHAT_SET_PARTAKE_MANAGER_STATUS:
            case WHAT_SEARCH_PARTAKE:
                mReq = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return mReq;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        switch (what) {
            case WHAT_GET_ACTIVITY_PARTICIPANT_LIST: {
                // The reply is a generic envelope where status 1 means success; data is converted
                // back to JSON with Gson and parsed again as NetParticipantListInfo to get a typed
                // object.
                RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);

                if (net != null && net.result.status == 1) {
                    NetParticipantListInfo mNetInfos = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetParticipantListInfo.class);

                    if (mNetInfos != null) {

                        // Stored for setPage, which reads the page field to decide between
                        // replacing and appending.
                        mTempList = mNetInfos.partake;
                        acitvityType = mNetInfos.activityType;
                        mTotalNum = mNetInfos.totalNum;

                        SpannableString numStr = getTotalNumString(mTotalNum);

                        mTotalView.setText(numStr);
                        mTotalMoreView.setText(numStr);

                        setPage(page);
                    }
                    stopRefreshing();
                } else {
                    stopRefreshing();
                    // Stepping back means the next pull-up asks for the same page again.
                    if (page > 0) {
                        --page;
                    }
                    if (net == null) {
                        ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                    } else {
                        ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                        SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                    }
                }
            }
            break;
            // Search replies change neither the page counter nor the refresh indicator.
            case WHAT_SEARCH_PARTAKE: {
                RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);

                if (net != null && net.result.status == 1) {
                    NetParticipantListInfo mNetInfos = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetParticipantListInfo.class);

                    if (mNetInfos != null) {
                        // Each successful reply replaces the search rows shown while in search
                        // mode.
                        mSearchAdapter.setList(mNetInfos.partake, mNetInfos.activityType);
                        mSearchAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (net == null) {
                        ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                    } else {
                        ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                        SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
                    }
                }
            }

        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Every failed request, whatever its code, stops refreshing and shows the error
        // placeholder if nothing has been loaded. A failed list page is stepped back.
        if (what == WHAT_GET_ACTIVITY_PARTICIPANT_LIST && page > 0) {
            --page;
        }
        errHandler();
    }
}

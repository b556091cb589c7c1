/*
 * Shows the user's community members in a two-group expandable list, with recent contacts in one
 * group and community or search results in the other, and lets the user open a profile or pick a
 * person. An empty query reloads recent contacts and pages community members with a ts cursor. A
 * non-empty query hides the recent group and pages search results by page number. Each request
 * carries a what code, and onSuccess and onError use it to update mRecentUsers or mSearchedUsers,
 * edit mGroupTitles and notify the adapter. The adapter finds each group's list by comparing its
 * title string, so titles must stay unique.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase.Mode;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshExpandableListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSearchUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSearchUsers;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSSearchView;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 社区好友所有界面
 */
public class CommunityFriendsActivity extends SSBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ExpandableListView>, ExNetIble, ExReceiveIble {
    /**
     * Prefix for every log line written by this activity.
     */
    public static final String TAG = CommunityFriendsActivity.class.getSimpleName();
    private SSRefreshLayout mSflRefresh;
    protected List<NetSearchUser> mItems;
    /**
     * Zero-based search page. A new keyword or a pull-down sets it to 0, a pull-up increments it,
     * and onError steps it back when that page's request fails.
     */
    private int page;
    /**
     * Request codes passed to requestGet and read back in onInitNet, onSuccess and onError to
     * route each response.
     */
    private static final int WHAT_GET_COMMUNITY_USER = 1;
    private static final int WHAT_GET_CONTACT_PERSON = 2;
    private static final int WHAT_GET_SEARCH_USER = 3;
    /**
     * Last query handed to getSearch. It is still null on first start, so exInitAfter loads the
     * default (no keyword) view.
     */
    private String keyWords;
    /**
     * Paging cursor for community members. "0" asks for the first page and makes updateList
     * replace the list rather than append to it; pull-up copies the next value from mTempUsers.ts.
     */
    private String ts = "0";
    /**
     * Query currently applied. The pull handlers use it to choose between paging the search and
     * paging the community list.
     */
    private String mKeywords;

    // 列表扩展属性
    private MyExpandListAdapter mAdapter;                               // 成员列表适配器实例
    /**
     * Created lazily by getFilter and then reused.
     */
    private Filter mFilter;                                             // 成员过滤器
    /**
     * Copy of mRecentUsers taken the first time the filter runs; later filter runs always match
     * against this copy.
     */
    private ArrayList<NetSearchUser> mOriginalUsers;                         // 成员列表源
    /**
     * Backs the "all" group, for both community pages and search results.
     */
    private List<NetSearchUser> mSearchedUsers = new ArrayList<>();          // 成员列表
    /**
     * Backs the recent group. It is replaced by each recent-contacts response and by filter
     * results.
     */
    private List<NetSearchUser> mRecentUsers = new ArrayList<>();            // 最近联系人列表
    /**
     * Ordered group titles. Recent is always inserted at index 0 and "all" appended at the end,
     * and each title appears at most once.
     */
    private ArrayList<String> mGroupTitles;                             // 组标题
    private String mRecentStr;                                          // 最近联系人
    private String mAllStr;                                             // 搜索联系人
    /**
     * Last parsed community response, kept so pull-up can read its ts cursor.
     */
    private NetSearchUsers mTempUsers;
    /**
     * Set from the count field of the matching response.
     */
    private int mRecentUserCount = -1;
    private int mCommunityUserCount = -1;
    /**
     * Read by MyFilter: true matches nickName only, false also matches roomUnit.
     */
    private boolean mNeeded;
    /**
     * When true, tapping a user returns that user to the caller instead of opening the profile.
     */
    private boolean mNeedResult = false;                                // 是否需要返回

    /**
     * Adapter with no groups, swapped in when a first search page comes back empty so the list
     * shows its empty view.
     */
    private MyEmptyAdapter mEmptyAdapter = new MyEmptyAdapter();

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;

    @ViewInject(R.id.fmq_rl_search_top)
    private SSSearchView mSearchView;

    @ViewInject(R.id.expand_users)
    private PullToRefreshExpandableListView mExpandListView;

    @ViewInject(R.id.iv_member_add_btn)
    private View mInviteBtn;

    /**
     * 跳转入口
     *
     * @param mNeedResult
     */
    public static void start(Activity activity, boolean mNeedResult) {
        // Opens the screen without a request code; the flag still decides what a child tap does.
        Bundle mBundle = new Bundle();
        mBundle.putBoolean(CommunityFriendsActivity.EXTRA_NEED_RESULT, mNeedResult);
        ExActivity.getInstance(activity).start(CommunityFriendsActivity.class, mBundle);
    }

    /**
     * Same bundle as start, but with a request code. When mNeedResult is true, a tap finishes with
     * RESULT_OK carrying extra.user.name and extra.user.id.
     */
    public static void startForResult(Activity activity, boolean mNeedResult, int requestCode) {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean(CommunityFriendsActivity.EXTRA_NEED_RESULT, mNeedResult);
        ExActivity.getInstance(activity).startForResult(CommunityFriendsActivity.class, mBundle, requestCode);
    }

    /**
     * Bundle key for the need-result flag; it is read back in exInitBundle.
     */
    public static final String EXTRA_NEED_RESULT = "extra.need.result";

    /**
     * initialization of layout
     *
     * @return
     */
    @Override
    protected int exInitLayout() {
        return R.layout.activity_community_friends;
    }

    /**
     * initialization of bundle
     */
    @Override
    protected void exInitBundle() {
        initIble(this, this, null);// 网络监听 接受广播
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to false when the extra is absent, which gives profile-opening mode.
            mNeedResult = getIntent().getBooleanExtra(EXTRA_NEED_RESULT, false);
        }
    }

    /**
     * initialization of views
     */
    @Override
    protected void exInitView() {
        // Titles must exist before the adapter is attached, because getGroupCount and
        // expandListView read them.
        mGroupTitles = new ArrayList<>();

        mRecentStr = getResources().getString(R.string.recent_users_label);
        mAllStr = getResources().getString(R.string.search_users_label);
        mGroupTitles.add(mRecentStr);
        mGroupTitles.add(mAllStr);

        // BOTH enables pull-down for reloading and pull-up for loading the next page. updateUsers
        // and updateList narrow it to PULL_FROM_START when a page comes back empty.
        mExpandListView.setMode(Mode.BOTH);
        mExpandListView.setOnRefreshListener(this);
        mAdapter = new MyExpandListAdapter(this);
        // The adapter goes on the inner ExpandableListView returned by getRefreshableView, not on
        // the pull-to-refresh wrapper.
        mExpandListView.getRefreshableView().setAdapter(mAdapter);
        mSflRefresh = new SSRefreshLayout(this);
        mSflRefresh.setEmptyType(4);
        // The refresh layout is the empty view, and setRefresh later switches it between loading,
        // error and empty states.
        mExpandListView.setEmptyView(mSflRefresh);
        mExpandListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The user is found by the title of the tapped group, not by its index, because
                // removing the recent group moves the "all" group to position 0.
                NetSearchUser user = null;
                if (mGroupTitles != null) {
                    String group = mGroupTitles.get(groupPosition);
                    if (mRecentStr.equals(group)) {
                        user = mRecentUsers.get(childPosition);
                    } else if (mAllStr.equals(group)) {
                        user = mSearchedUsers.get(childPosition);
                    }
                }
                // In browse mode it opens the profile and hides the soft keyboard left open by the
                // search box. In result mode it returns the user and closes the screen.
                if (!mNeedResult) {
                    PersonInformationActivity.start(CommunityFriendsActivity.this, user.objId, "", user.userType);
                    View view = CommunityFriendsActivity.this.getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputManger = (InputMethodManager) CommunityFriendsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else {
                    Intent data = new Intent();
                    // Nicknames are HTML (the adapter also renders them with Html.fromHtml), so
                    // the markup is dropped before the name goes back as plain text.
                    data.putExtra("extra.user.name", Html.fromHtml(user.nickName).toString());
                    data.putExtra("extra.user.id", user.objId);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
        // Groups start collapsed, so each one is expanded after the adapter is set.
        expandListView();
        mTbTitle.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before finishing so it does not stay over the previous
                // screen.
                View view = CommunityFriendsActivity.this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputManger = (InputMethodManager) CommunityFriendsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }
        });
        mTbTitle.setTitle(R.string.my_neighborhood, true);
        mInviteBtn.setOnClickListener(this);
        // In result mode only people can be picked, so the hint leaves out the room unit.
        if (mNeedResult) {
            mSearchView.setSearchTextHint(getResources().getString(R.string.search_person));
        } else {
            mSearchView.setSearchTextHint(getResources().getString(R.string.search_person_or_room_unit));
        }
        if (keyWords != null) {
            mSearchView.setSearchText(keyWords);
        }
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action triggers a query here. A blank or whitespace-only
                // query becomes "".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = mSearchView.getSearchText();
                    if (query == null || query.trim().length() == 0) {
                        query = "";
                    }
                    getSearch(query);
                }
                return false;
            }
        });
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, so each keystroke calls getSearch and sends a new request
                // or reloads the default lists.
                String query = s.toString();

                if (query == null || query.trim().length() == 0) {
                    query = "";
                }
                getSearch(query);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * process of initialization
     */
    @Override
    protected void exInitAfter() {
        // On first start keyWords is null, which sends setKeywords down its default branch.
        getSearch(keyWords);
    }

    /**
     * Stores the query and applies it.
     */
    private void getSearch(String s) {
        keyWords = s;
        setKeywords(s);
    }

    /**
     * Expansion is tracked by position, so groups added by addGroupTitle would stay collapsed
     * unless every group is expanded again after a change.
     */
    private void expandListView() {
        if (mGroupTitles != null) {
            for (int i = 0; i < mGroupTitles.size(); i++) {
                mExpandListView.getRefreshableView().expandGroup(i);
            }
        }
    }

    /**
     * Blank keywords rebuild the default view: the main adapter goes back in (it may have been
     * swapped for the empty one), both titles are restored, and recent contacts plus the first
     * community page are requested. Other keywords drop the recent group and request search page
     * 0.
     */
    public void setKeywords(String keywords) {
        mKeywords = keywords;
        if (StringUtils.isNull(keywords)) {
            mExpandListView.getRefreshableView().setAdapter(mAdapter);
            // addGroupTitle skips titles already present, so repeated calls leave the list as
            // [recent, all].
            addGroupTitle(0, mRecentStr);
            addGroupTitle(mGroupTitles.size(), mAllStr);
            getRecentContactPerson(false);
            // Resetting to "0" makes updateList replace the old community rows rather than append
            // to them.
            ts = "0";
            getCommunityUser(ts, false);
            mExpandListView.setMode(Mode.BOTH);
        } else {
            // Every keyword change restarts the search from page 0.
            page = 0;
            // 隐藏最近联系人列表
            removeGroupTitle(mRecentStr);
            mAdapter.notifyDataSetChanged();
            searchUser(mKeywords, page, true);
            mExpandListView.setMode(Mode.BOTH);
        }
    }

    /**
     * process of message
     *
     * @param what    handler msg
     * @param msg     handler msg
     */
    @Override
    protected void exMessage(int what, Message msg) {
        // Adds nothing to the base handling.
        super.exMessage(what, msg);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // All three requests use the same common parameters. An unknown code yields null.
        Map<String, String> map = null;

        switch (what) {
            case WHAT_GET_COMMUNITY_USER:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
            case WHAT_GET_CONTACT_PERSON:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
            case WHAT_GET_SEARCH_USER:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        // Logs the raw body before it is parsed.
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty body returns without changing the list or the refresh state.
        if (ExIs.getInstance().isEmpty(result)) return;
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        // Only status 1 counts as success; any other status, or a body that fails to parse, goes
        // to the failure branch.
        if (net != null && net.result.status == 1) {
            switch (what) {
                case WHAT_GET_COMMUNITY_USER:
                    mExpandListView.onRefreshComplete();
                    // data is a generic object, so it is serialized back to JSON with Gson and
                    // parsed again as NetSearchUsers.
                    this.mTempUsers = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetSearchUsers.class);
                    if (mTempUsers != null) {
                        this.mCommunityUserCount = mTempUsers.count;
                        this.mItems = mTempUsers.users;
                        // updateList reads ts to choose between replacing the list and appending
                        // to it, so ts must already hold the value used for this request.
                        updateList();
                        expandListView();
                    }
                    break;
                case WHAT_GET_CONTACT_PERSON:
                    // The data is parsed twice, once for the users and once for the count.
                    this.mRecentUsers = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetSearchUsers.class).users;
                    this.mRecentUserCount = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetSearchUsers.class).count;
                    // The recent group is shown only when it has at least one user; an empty or
                    // missing list removes its title.
                    if (mRecentUsers != null && mRecentUsers.size() != 0) {
                        addGroupTitle(0, mRecentStr);
                    } else {
                        removeGroupTitle(mRecentStr);
                    }
                    mAdapter.notifyDataSetChanged();
                    expandListView();
                    break;
                case WHAT_GET_SEARCH_USER:
                    NetSearchUsers searchUsers = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetSearchUsers.class);
                    this.mItems = searchUsers.users;
                    // An empty first page installs the empty adapter and shows the empty state. An
                    // empty later page goes through updateView, which only turns off pull-up.
                    if (ExIs.getInstance().isEmpty(mItems) && page == 0) {
                        mExpandListView.getRefreshableView().setAdapter(mEmptyAdapter);
                        mExpandListView.onRefreshComplete();
                        setRefresh(false, false, true);// 搜索无数据显示
                    } else {
                        // Puts the main adapter back if an earlier empty search left the empty
                        // adapter installed.
                        if(!mAdapter.equals(mExpandListView.getRefreshableView().getExpandableListAdapter())){
                            mExpandListView.getRefreshableView().setAdapter(mAdapter);
                        }
                        // With clear false, updateView merges mItems into the page given by the
                        // current page value.
                        updateView(false, isCache);
                        expandListView();
                    }
                    break;
                default:
                    break;
            }
        } else {// 获取服务器网络异常
            // On failure the refresh indicator stops. The server's message is shown only when a
            // parsed response exists.
            mExpandListView.onRefreshComplete();
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(CommunityFriendsActivity.this, net.result.message);
            }
        }
    }

    @Override
    public void onError(int what, int e, String message, String userDef) {
        // All three request codes share the same error handling.
        switch (what) {
            case WHAT_GET_COMMUNITY_USER:
            case WHAT_GET_CONTACT_PERSON:
            case WHAT_GET_SEARCH_USER:
                ExLog.getInstance().e("Exception " + TAG + "=e{" + e + "}/message{" + message + "}/what{" + what + "}");
                SSToastUtil.getInstance().showBlackOnTop(CommunityFriendsActivity.this, R.string.tip_net_error);
                mExpandListView.onRefreshComplete();
                // userDef holds the page number sent with the search, so page only steps back when
                // the current page's request failed. For example, page 2 fails with userDef "2",
                // page becomes 1, and the next pull-up asks for 2 again.
                if (what == WHAT_GET_SEARCH_USER && page > 0 && String.valueOf(page).equals(userDef)) {
                    page--;
                }
                // Shows the error state; tapping it runs onPullDownToRefresh through setRefresh's
                // listener.
                setRefresh(false, true, false);
                break;
            default:
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        // Registers no broadcast actions, so onReceive is never given one.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Pull-down with a query reloads search page 0. Without a query it reloads the community
        // list from ts "0" and also refreshes recent contacts.
        if (!StringUtils.isBlank(mKeywords)) {
            page = 0;
            searchUser(mKeywords, page, true);
        } else {
            ts = "0";
            getCommunityUser(ts, false);// 获取社区成员
            getRecentContactPerson(false);// 获取最近联系人
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Pull-up with a query asks for the next search page. Without a query it continues from
        // the cursor of the last community response, and sends nothing if no response has arrived
        // yet.
        if (!StringUtils.isBlank(mKeywords)) {
            page++;
            searchUser(mKeywords, page, true);
        } else {
            if (mTempUsers != null) {
                ts = mTempUsers.ts;
                getCommunityUser(ts, true);
            }
        }
    }

    public void getUsers() {
        // Resetting ts makes the response replace the community list.
        ts = "0";
        getCommunityUser(ts, false);
    }

    /**
     * 刷新本地列表
     */
    protected void updateView(boolean clear, boolean isCache) {
        // clear empties the "all" group straight away. Otherwise the current mItems is merged for
        // the current page.
        if (clear) {
            mSearchedUsers.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            updateUsers(page, isCache);
        }
    }

    /**
     * 更新本地数据
     *
     * @param whichPage
     */
    void updateUsers(long whichPage, boolean isCache) {
        // Works on mItems from the latest search response. An empty page 0, or an empty later page
        // that is not from cache, disables pull-up. A non-empty page 0 replaces the "all" list,
        // and a later non-empty page appends to it.
        if (mItems != null) {
            if (mItems.size() == 0) {
                if (whichPage == 0) {
                    mExpandListView.onRefreshComplete();
                    mExpandListView.setMode(Mode.PULL_FROM_START);
                }
                // Loading more without data
                if (whichPage > 0 && !isCache) {
                    mExpandListView.onRefreshComplete();
                    mExpandListView.setMode(Mode.PULL_FROM_START);
                }
            } else {// With data
                // Data arrived, so pull-up is enabled again for the next page.
                mExpandListView.setMode(Mode.BOTH);
                if (mItems != null) {
                    if (whichPage == 0) {// first page
                        mSearchedUsers.clear();
                        mSearchedUsers.addAll(mItems);
                        if (mSearchedUsers != null && mSearchedUsers.size() != 0) {
                            // Appending at size() puts "all" after recent if recent is present;
                            // addGroupTitle ignores it if already there.
                            addGroupTitle(mGroupTitles.size(), mAllStr);
                        } else {
                            removeGroupTitle(mAllStr);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // next page
                        mSearchedUsers.addAll(mItems);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // If the widget still reports refreshing, completion is posted 500 ms later on a
                // Handler tied to the current thread's looper; otherwise it completes at once.
                boolean isRefreshing = mExpandListView.isRefreshing();
                if (!isRefreshing) {
                    mExpandListView.onRefreshComplete();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mExpandListView.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * 更新本地数据
     */
    void updateList() {
        // Applies a community response from mItems. With ts "0" the list is replaced. With any
        // other ts the page is appended, or, if it is empty, pull-up is disabled and the method
        // returns early. onSuccess has already called onRefreshComplete before this runs.
        if (mItems != null) {
            if ("0".equals(ts)) {
                mSearchedUsers.clear();
                mSearchedUsers.addAll(mItems);
                if (mSearchedUsers != null && mSearchedUsers.size() != 0) {
                    addGroupTitle(mGroupTitles.size(), mAllStr);
                } else {
                    removeGroupTitle(mAllStr);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                if (mItems == null) {
                    setRefresh(false, false, true);
                    return;
                } else if (mItems.size() == 0) {
                    setNoMore(mExpandListView.getRefreshableView());
                    mExpandListView.setMode(Mode.PULL_FROM_START);
                    return;
                }
                removeNoMore(mExpandListView.getRefreshableView());
                // A non-empty next page re-enables pull-up in case an earlier empty page disabled
                // it.
                mExpandListView.setMode(Mode.BOTH);
                // next page
                mSearchedUsers.addAll(mItems);
                mAdapter.notifyDataSetChanged();
            }
        }
        // Same delayed completion as in updateUsers.
        boolean isRefreshing = mExpandListView.isRefreshing();
        if (!isRefreshing) {
            mExpandListView.onRefreshComplete();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mExpandListView.onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * 移除组标题
     *
     * @param title
     */
    private void removeGroupTitle(String title) {
        // Removes the title if present; a missing title is ignored.
        if (mGroupTitles != null && mGroupTitles.contains(title)) {
            mGroupTitles.remove(title);
        }
    }

    /**
     * 添加组标题
     *
     * @param index 组索引
     * @param title 标题
     */
    private void addGroupTitle(int index, String title) {
        // Inserts only when the title is absent, which keeps titles unique. index must be between
        // 0 and size(). For example, [all] with addGroupTitle(0, recent) becomes [recent, all].
        if (mGroupTitles != null && !mGroupTitles.contains(title)) {
            mGroupTitles.add(index, title);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the invite button and the avatar. An avatar click needs the view's tag to hold
        // the NetSearchUser.
        switch (v.getId()) {
            case R.id.iv_member_add_btn:    //  跳转到邀请有奖活动页
                InventingGiftActivity.start(this, "");
                break;
            case R.id.user_photo:  // 头像
                NetSearchUser user = (NetSearchUser) v.getTag();
                PersonInformationActivity.start(this, user.objId, "", user.userType);
                View view = CommunityFriendsActivity.this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputManger = (InputMethodManager) CommunityFriendsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * 获取社区成员
     */
    private void getCommunityUser(String ts, boolean isRefresh) {
        // Fills the ts and token placeholders of the path template, using the token of the
        // signed-in admin user held by SSApplication.
        String url = SSUserNet.getInstance().getCommunityUser("communities/getCommunityUser/<ts>/<token>/", ts, SSApplication.getInstance().getAdminUser().userInfo.token);
        requestGet(url, WHAT_GET_COMMUNITY_USER, isRefresh, true);
    }

    /**
     * 获取最近联系人
     */
    private void getRecentContactPerson(boolean isRefresh) {
        // Recent contacts need only the token, and no paging value is sent.
        String url = SSUserNet.getInstance().getRecentContactPerson("users/getRecentContactPerson/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token);
        requestGet(url, WHAT_GET_CONTACT_PERSON, isRefresh);
    }

    private void searchUser(String keyword, int page, boolean isRefresh) {
        // Slashes and dots are removed because the keyword becomes a path segment. For example,
        // "a/b.c" is sent as "abc", while "./" strips to empty and no request is sent.
        if (keyword != null && !"".equals(keyword)) {
            String encodeUrl = keyword.replaceAll("/", "").replaceAll("\\.", "");
            if (encodeUrl.trim().length() == 0) {
                return;
            }
            String url = SSUserNet.getInstance().searchUser("Systems/searchUser/<keyword>/<page>/<token>/", encodeUrl, String.valueOf(page), SSApplication.getInstance().getAdminUser().userInfo.token);
            // The page number rides along as userDef so onError can tell which page failed.
            requestGet(url, WHAT_GET_SEARCH_USER, isRefresh, String.valueOf(page));
        }
    }

    /**
     * 控制刷新布局
     *
     * @param isLoading
     * @param isError
     * @param isEmpty
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // Shows the refresh layout in the given state and points its error view at the pull-down
        // reload. The listener is set again on each call.
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isEmpty);
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDownToRefresh(mExpandListView);
            }
        });
    }

    private void setNoMore(ListView listView) {

    }

    private void removeNoMore(ListView listView) {

    }

    /**
     * Filters recent contacts by case-insensitive substring match. It matches nickName, and also
     * roomUnit unless mNeeded is set, and writes the matches back into mRecentUsers.
     */
    private class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // The source is copied once, so later filter runs start from the full recent list
            // rather than from an earlier filtered result.
            if (mOriginalUsers == null) {
                mOriginalUsers = new ArrayList<NetSearchUser>(mRecentUsers);
            }

            FilterResults results = new FilterResults();
            if (prefix != null && prefix.length() != 0) {
                ArrayList<NetSearchUser> values = mOriginalUsers;
                int count = values.size();

                ArrayList<NetSearchUser> newValues = new ArrayList<NetSearchUser>(count);

                for (int i = 0; i < count; i++) {
                    NetSearchUser value = values.get(i);
                    // For example, prefix "LI" matches nickName "alice" because both sides are
                    // lower-cased before the contains check.
                    if (mNeeded) {
                        if (isRight(value.nickName, prefix.toString())) {
                            newValues.add(value);
                        }
                    } else {
                        if (isRight(value.nickName, prefix.toString()) || isRight(value.roomUnit, prefix.toString())) {
                            newValues.add(value);
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                // An empty or null prefix returns a full copy of the source, undoing any earlier
                // filter.
                ArrayList<NetSearchUser> list = new ArrayList<NetSearchUser>(mOriginalUsers);
                results.values = list;
                results.count = list.size();
            }

            return results;
        }

        /**
         * Check if the value contains the prefix, ignoring case
         *
         * @param value
         * @param prefixString
         * @return
         */
        private boolean isRight(String value, String prefixString) {
            // Despite the parameter name, this is a substring test, not a prefix test: ("Zhang
            // Wei", "wei") gives true. Both sides are lower-cased with the default locale.
            if (value.toLowerCase().contains(prefixString.toLowerCase())) return true;
            else return false;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Replaces the recent list with the filtered copy. Zero matches invalidate the adapter
            // instead of just notifying it.
            mRecentUsers = (List<NetSearchUser>) results.values;

            if (results.count > 0) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Reports zero groups, so the list renders nothing and its empty view appears. With no groups,
     * the other methods are not asked for positions.
     */
    private class MyEmptyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Serves mGroupTitles as the groups. For each group it picks mRecentUsers or mSearchedUsers by
     * comparing the title with mRecentStr or mAllStr.
     */
    class MyExpandListAdapter extends BaseExpandableListAdapter implements Filterable {
        private Context mContext;
        LayoutInflater mInflater;
        private String mResHost;

        MyExpandListAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mResHost = SSApplication.getInstance().mServerHostResUrl;
        }

        @Override
        public int getGroupCount() {
            // The group count follows the live title list, so any title change needs a notify call
            // before the list is drawn again.
            return mGroupTitles == null ?
                    0 :
                    mGroupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // An out-of-range position or an unknown title gives zero children.
            if (mGroupTitles != null && mGroupTitles.size() > groupPosition) {
                if (mRecentStr.equals(mGroupTitles.get(groupPosition))) {
                    return mRecentUsers.size();
                } else if (mAllStr.equals(mGroupTitles.get(groupPosition))) {
                    return mSearchedUsers.size();
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupTitles == null ?
                    null :
                    mGroupTitles.get(groupPosition);
        }

        /**
         * Returns null when the position is past the end of the chosen list.
         */
        @Override
        public NetSearchUser getChild(int groupPosition, int childPosition) {
            NetSearchUser user = null;
            if (mGroupTitles != null) {
                String group = mGroupTitles.get(groupPosition);
                if (mRecentStr.equals(group)) {
                    if (mRecentUsers != null && mRecentUsers.size() > childPosition) {
                        user = mRecentUsers.get(childPosition);
                    }
                } else if (mAllStr.equals(group)) {
                    if (mSearchedUsers != null && mSearchedUsers.size() > childPosition) {
                        user = mSearchedUsers.get(childPosition);
                    }
                }
            }
            return user;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds reports them as stable.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is set again on each bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_page_user_group_item, null);
            }
            String groupTitle = mGroupTitles.get(groupPosition);
            TextView TvGroupTitle = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.fmu_tv_group_title);
            TvGroupTitle.setText(groupTitle);
            // A clickable header row consumes the tap, so touching a group title does not collapse
            // the group.
            convertView.setClickable(true);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Recycled child rows may still show the previous user's state, hence the hide-first
            // steps below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_page_user_new_item, null);
            }
            NetSearchUser user = getChild(groupPosition, childPosition);
            SSUserIcon iconPhoto = (SSUserIcon) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.user_photo);
            TextView user_address = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.user_address);
            TextView communityView = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.home_address);
            TextView user_name = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.user_name);
            TextView user_role = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.user_role);

            //用户角色：(3:雷锋, 4:圈创建人)

            View userRoleLei = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iv_usr_role_lei_feng);
            View userRoleFounder = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iv_usr_role_founder);

            // Both address views are hidden first. Only user_address is shown again, and only when
            // a community name exists.
            user_address.setVisibility(View.GONE);
            communityView.setVisibility(View.GONE);
            if (!ExIs.getInstance().isEmpty(user.images)) {
                // The first image's URL is used as the avatar.
                iconPhoto.displayImageUserIcon(user.images.get(0).imageURL);
            }
            // Gender is compared with the localized male and female strings. Any other value
            // leaves the name's trailing drawable unchanged.
            if (user.gender.equals(mContext.getResources().getString(R.string.person_male))) {
                Drawable nav_up = mContext.getResources().getDrawable(R.drawable.common_default_male);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                user_name.setCompoundDrawables(null, null, nav_up, null);
            } else if (user.gender.equals(mContext.getResources().getString(R.string.person_female))) {
                Drawable nav_up = mContext.getResources().getDrawable(R.drawable.common_default_female);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                user_name.setCompoundDrawables(null, null, nav_up, null);
            }


            // Any userType other than "talent" is shown as "normalAppUser".
            if ("talent".equals(user.userType)) {
                iconPhoto.setVisiblityByUserType("talent");
            } else {
                iconPhoto.setVisiblityByUserType("normalAppUser");
            }
            iconPhoto.setVisiblity(user.authenticationStatus);
            if (user.community != null && !ExIs.getInstance().isEmpty(user.community.communityName)) {
                user_address.setVisibility(View.VISIBLE);
                user_address.setText(Html.fromHtml(user.community.communityName));
            }
            // Nicknames may contain HTML, so they are rendered with Html.fromHtml.
            user_name.setText(Html.fromHtml(user.nickName));
            // All role markers are hidden before the loop, so only roles in this user's list show.
            user_role.setVisibility(View.GONE);
            userRoleLei.setVisibility(View.GONE);
            userRoleFounder.setVisibility(View.GONE);

            if (!ExIs.getInstance().isEmpty(user.userRole)) {
                // Each role code is checked, so both icons can appear. Codes other than 3 and 4
                // are ignored.
                for (int roleType : user.userRole) {
                    switch (roleType) {
                        case 3:
                            userRoleLei.setVisibility(View.VISIBLE);

                            break;
                        case 4:
                            userRoleFounder.setVisibility(View.VISIBLE);

                            break;
                    }
                }
            }

            // Alternating colors: even child positions use ss_ffffff and odd ones ss_fafafa,
            // counted from the start of each group.
            if (childPosition % 2 == 0) {
                convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.ss_ffffff));
            } else {
                convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.ss_fafafa));
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for onChildClick to fire.
            return true;
        }

        @Override
        public Filter getFilter() {
            // Returns the same MyFilter instance on every call, stored in the activity's mFilter
            // field.
            if (mFilter == null) {
                mFilter = new MyFilter();
            }
            return mFilter;
        }
    }
}

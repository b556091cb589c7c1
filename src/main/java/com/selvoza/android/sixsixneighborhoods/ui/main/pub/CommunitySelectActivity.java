/*
 * Lets the user pick a residential community from a list fetched for the given coordinates and
 * city, narrowed by a typed keyword when search is enabled, and then sends the choice to the
 * server. Coordinates, city and select type come from the intent extras, and exInitAfter then
 * requests page 0 of the city's list. Each response reaches onSuccess under its request's what
 * code, fills mAllCommunityList or mSearchCommunityList, and switches the list view between the
 * paged full-list adapter and the unpaged search adapter, with mCurAdapter tracking which one is
 * shown. Picking an item asks for confirmation, then sends a set-community or add-community
 * request depending on mSelectType. A random-assignment request is also offered, and a broadcast
 * shows a toast with an opened community's name.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.SelectCommunityAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityLists;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommunity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSelectCommunityByCity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSelectCommunityList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSUserUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSSearchCommunityView;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择小区（选址）
 */
public class CommunitySelectActivity extends SSBaseActivity implements
        ExNetIble, ExReceiveIble, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;// title
    @ViewInject(R.id.acs_et_community_name)
    private SSSearchCommunityView mEtCommunityName;// 搜索小区名称
    @ViewInject(R.id.acs_tv_play_play)
    private TextView mTvPlay;// 什么也不查 玩一玩
    @ViewInject(R.id.acs_in_content)
    private View mVContent;// 主体内容
    @ViewInject(R.id.acs_tv_open_community)
    private TextView mTvOpenCommunity;// 开通社区
    @ViewInject(R.id.pub_lv_content)
    private PullToRefreshListView mPlvContent; // 小区列表：显示筛选到的小区名称，等
    @ViewInject(R.id.acs_rl_select_failure)
    private View mRlSelectFailure; // 什么也没有筛选到
    /**
     * Used as the prefix of every extra key, action and marker below, so those strings are scoped
     * to this activity.
     */
    public static final String TAG = CommunitySelectActivity.class
            .getSimpleName(); // 打印TAG
    /**
     * Private extra keys join TAG and a suffix with a dot; both start overloads write them and
     * exInitBundle reads them back.
     */
    private static final String EXTRA_LATITUDE = TAG + ".latitude"; // 纬度
    private static final String EXTRA_LONGITUDE = TAG + ".longitude"; // 经度
    private static final String EXTRA_CITY_NAME = TAG + ".city.name"; // 城市名称
    private static final String EXTRA_CITY_ID = TAG + ".city.id"; // 城市id
    /**
     * These public keys are appended to TAG without a separator, so callers must use the constants
     * rather than rebuild the strings.
     */
    public static final String EXTRA_SELECT_TYPE = TAG + "select_type"; // 选择类型
    public static final String EXTRA_OPEN_COMMUNITY_ID = TAG
            + "open_community_id"; // 动态开通社区Id
    /**
     * Broadcast action sent by sendBroadcastOfToast; onInitReceive subscribes only to this action.
     */
    public static final String ACTION_OPEN_COMMUNITY_TOAST = TAG
            + "open_community_toast"; // 开通社区提示广播
    /**
     * Select types. TYPE_DEFAULT is the fallback when the select-type extra is missing. Only
     * TYPE_ADD_COMM changes which request a confirmed pick sends.
     */
    public static final int TYPE_DEFAULT = 1; // 默认
    public static final int TYPE_USER_SELECT = 2; // 用户自行选择
    public static final int TYPE_ADD_COMM = 3; // 添加圈子
    /**
     * Request codes are passed to requestGet and come back in onInitNet, onSuccess and onError to
     * choose the handling branch.
     */
    private static final int WHAT_GET_COMMUNITY_LIST_BY_XY_AND_KEYWORD = 2; // 获取小区列表
    // 参数：KEYWORD关键字
    private static final int WHAT_DO_USER_SET_COMMUNITY = 3; // 用户调用选择小区
    private static final int WHAT_GET_COMMUNITY_CITY_BY_XY = 4; // 用过经纬度获取城市列表
    private static final int WHAT_GET_COMMUNITY_LIST_BY_XY_AND_CITY_ID = 5; // 获取小区列表
    // 参数：CITY_ID城市id
    private static final int WHAT_DO_USER_PLAY_PLAY = 6; // 用户领取玩一玩
    public static final String OPEN_COMM = TAG + "openComm"; // 用户开通社区
    /**
     * Handler codes handled in exMessage. Their values, 1000 and 1001, sit apart from the request
     * codes 2 to 7.
     */
    public static final int WHAT_OPEN_COMMUNITY_TOAST = 1000; // 显示开通社区提示
    private static final int WHAT_ADD_PARENT_COMM = 7; // 添加父圈子
    public static final int WHAT_GOTO_MAIN_ACTIVITY = 1001; // 跳转到主界面
    /**
     * Stays 0.0 when the intent carries no coordinates. The value is placed into every list and
     * search URL.
     */
    private double mLatitude = 0.0; // 当前纬度
    private double mLongitude = 0.0; // 当前经度
    private String mCityName; // 城市名称
    /**
     * Starts from the extras, but a city-list response overwrites it with the city flagged as
     * selected, and later list requests use the new id.
     */
    private String mCityId; // 城市id
    /**
     * When getIntent() is null this keeps the int default 0, not TYPE_DEFAULT, because
     * exInitBundle skips reading the extras.
     */
    private int mSelectType; // 选择类型
    /**
     * Holds the adapter currently set on the list, so the two load methods call setAdapter only
     * when switching and otherwise just notify.
     */
    private SelectCommunityAdapter mCurAdapter; // 当前适配器
    /**
     * Set in the confirm dialog and placed into the set-community or add-community URL.
     */
    private String mUserSelCommunityId; // 用户选择的小区
    /**
     * Built in the confirm dialog with only the community name filled in. The set-community
     * response is applied only when this is non-null.
     */
    private NetCommunity mUserSelCommunity; // 用户选择的社区
    private SelectCommunityAdapter mCommunityAdapter; // 搜索到的小区适配器
    private SelectCommunityAdapter mAllCommunityAdapter; // 所有的小区适配器
    /**
     * Accumulates paged results: a page-0 response replaces the contents, and the next page in
     * sequence appends to it.
     */
    public List<NetSelectCommunityByCity> mAllCommunityList = new ArrayList<NetSelectCommunityByCity>(); // 所有的小区列表
    public List<NetSelectCommunityByCity> mSearchCommunityList = new ArrayList<NetSelectCommunityByCity>(); // 搜索到的小区列表
    /**
     * The last page merged into mAllCommunityList. Pull-up asks for mPageNo + 1.
     */
    private int mPageNo = 0; // 当前页码
    private NetCityLists netCityLists;
    /**
     * When true, an empty search result hides the list without showing the failure view, and the
     * flag is cleared after that one use.
     */
    private boolean isChangeCity = false; // 更改地图
    /**
     * Created in exInitView and dereferenced by setRefresh, so it must exist before exInitAfter
     * first calls setRefresh.
     */
    private SSRefreshLayout mSflRefresh; // 刷新效果
    /**
     * Set after a successful set-community response. From then on, both back paths start
     * MainActivity instead of only closing this screen.
     */
    private boolean isChangCommunity = false;

    /**
     * @param exActivity  启动界面
     * @param mLatitude   纬度
     * @param mLongitude  经度
     * @param mCityName   城市名称
     * @param mCityId     城市Id
     * @供外部调用
     */
    public static void start(Activity exActivity, double mLatitude,
                             double mLongitude, String mCityName, String mCityId) {
        // This overload writes no select type, so exInitBundle falls back to TYPE_DEFAULT.
        Bundle exExtra = new Bundle();
        exExtra.putDouble(EXTRA_LATITUDE, mLatitude);
        exExtra.putDouble(EXTRA_LONGITUDE, mLongitude);
        exExtra.putString(EXTRA_CITY_NAME, mCityName);
        exExtra.putString(EXTRA_CITY_ID, mCityId);
        ExActivity.getInstance(exActivity).start(CommunitySelectActivity.class,
                exExtra);
    }

    /**
     * @param exActivity  启动界面
     * @param selectType  添加小区方式：TYPE_DEFAULT, TYPE_USER_SELECT,TYPE_ADD_COMM
     * @param mLatitude   纬度
     * @param mLongitude  经度
     * @param mCityName   城市名称
     * @param mCityId     城市Id
     * @供外部调用
     */
    public static void start(Activity exActivity, int selectType,
                             double mLatitude, double mLongitude, String mCityName, String mCityId) {
        // Same extras as the other overload, plus the select type that controls which request a
        // confirmed pick sends.
        Bundle exExtra = new Bundle();
        exExtra.putInt(EXTRA_SELECT_TYPE, selectType);
        exExtra.putDouble(EXTRA_LATITUDE, mLatitude);
        exExtra.putDouble(EXTRA_LONGITUDE, mLongitude);
        exExtra.putString(EXTRA_CITY_NAME, mCityName);
        exExtra.putString(EXTRA_CITY_ID, mCityId);
        ExActivity.getInstance(exActivity).start(CommunitySelectActivity.class,
                exExtra);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_community_select;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
        Intent intent = getIntent();
        // With a null intent, all fields keep their defaults: coordinates 0.0, null city name and
        // id, and select type 0.
        if (intent != null) {
            mLatitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0.0d);
            mLongitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0d);
            mCityName = intent.getStringExtra(EXTRA_CITY_NAME);
            mCityId = intent.getStringExtra(EXTRA_CITY_ID);
            mSelectType = intent.getIntExtra(EXTRA_SELECT_TYPE, TYPE_DEFAULT);
        }
    }

    /**
     * 开通该社区 打开toast
     *
     * @param context           上下文
     * @param openCommunityName 动态开通社区小区名称
     */
    public static void sendBroadcastOfToast(Context context,
                                            String openCommunityName) {
        // The key is named as an id, but the value is the community name. onReceive forwards this
        // bundle to exMessage, which shows the value as toast text.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_OPEN_COMMUNITY_ID, openCommunityName);
        ExAndroid.getInstance(context).sendBroadcast(ACTION_OPEN_COMMUNITY_TOAST, bundle);
    }

    @Override
    protected void exInitView() {
        // 标题 返回
        mTbTitle.setTitle(R.string.select_comm, true);
        // Shows the city name from the extras. A city-list response later replaces it with the
        // selected city's name.
        mTbTitle.getExt().setText(mCityName);
        mTbTitle.getExt().setTextSize(16);
        // Six ems wide, single line and ellipsized at the end, so a long city name is cut to fit
        // beside the title.
        mTbTitle.getExt().setEms(6);
        mTbTitle.getExt().setGravity(Gravity.RIGHT);
        mTbTitle.getExt().setSingleLine(true);
        mTbTitle.getExt().setEllipsize(TextUtils.TruncateAt.END);
        mTbTitle.getExt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mTbTitle.setBack("", true);
        // The back button is handled by this activity's onClick.
        mTbTitle.getBack().setOnClickListener(CommunitySelectActivity.this);
        // 搜索筛选小区
        if (SSApplication.getInstance().getAppConfig().searchCommunityOn) {
            // The search box is shown and wired only when the app config enables community search;
            // otherwise no keyword request is ever sent.
            mEtCommunityName.setVisibility(View.VISIBLE);
            mEtCommunityName
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // Pressing the keyboard search key sends the same keyword request as
                            // the text watcher. Returning false leaves the default editor handling
                            // in place.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                // 点击“搜索”触发搜索事件
                                String keyword = mEtCommunityName
                                        .getSearchText();
                                // An empty keyword is ignored here, so pressing search on a blank
                                // box sends nothing.
                                if (!ExIs.getInstance().isEmpty(keyword)) {
                                    // SSUserNet fills the placeholders in the path template with
                                    // the coordinates, city id, keyword and the admin user's
                                    // token.
                                    String urlByKeyword = SSUserNet
                                            .getInstance()
                                            .getActionUserCommunityListByXYKeyword(
                                                    "app/community/search/<lat>/<lng>/<cityId>/<keyword>/<token>/",
                                                    mLatitude, mLongitude,
                                                    mCityId, keyword,
                                                    SSApplication
                                                            .getInstance()
                                                            .getAdminUser().token);
                                    requestGet(urlByKeyword,
                                            WHAT_GET_COMMUNITY_LIST_BY_XY_AND_KEYWORD, true);
                                }
                            }
                            return false;
                        }
                    });

            mEtCommunityName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Every text change sends a new keyword request. Clearing the box sends
                    // nothing and redraws the stored full list through loadAllCommunity.
                    String keyword = s.toString();
                    if (!ExIs.getInstance().isEmpty(keyword)) {
                        String urlByKeyword = SSUserNet
                                .getInstance()
                                .getActionUserCommunityListByXYKeyword(
                                        "app/community/search/<lat>/<lng>/<cityId>/<keyword>/<token>/",
                                        mLatitude, mLongitude, mCityId,
                                        keyword, SSApplication.getInstance()
                                                .getAdminUser().token);
                        // Each keyword request is built from the current mCityId, so keyword
                        // searches after a city-list response use the updated city.
                        requestGet(urlByKeyword,
                                WHAT_GET_COMMUNITY_LIST_BY_XY_AND_KEYWORD,
                                true);
                    } else {
                        loadAllCommunity();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        // Only pull-from-end paging is enabled; onPullDownToRefresh has an empty body.
        mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mTvOpenCommunity.setOnClickListener(this);
        mTvPlay.setOnClickListener(this);
        // The hint is set whether or not search is enabled, since the view itself is always
        // present.
        mEtCommunityName.setSearchTextHint(getResources().getString(R.string.hint_please_input_key));
        mPlvContent.setOnRefreshListener(this);
        // mAllCommunityAdapter is still null here. It is created in loadAllCommunity once the
        // first page arrives, and because mCurAdapter is also null, that first load performs
        // setAdapter.
        mPlvContent.setAdapter(mAllCommunityAdapter);
        mSflRefresh = new SSRefreshLayout(this);
        // The refresh layout becomes the list's empty view, so the states chosen through
        // setRefresh show while the list has no rows.
        mPlvContent.setEmptyView(mSflRefresh);
    }

    @Override
    protected void exInitAfter() {
        // Shows the loading state, then requests page 0. Passing "0" as the extra param lets
        // onSuccess treat the reply as a fresh first page.
        setRefresh(true, false, false);
        String urlByCommunityList = SSUserNet.getInstance()
                .getActionUserCommunityListByXYAndCity(
                        "app/community/<lat>/<lng>/<cityId>/<page>/<token>/",
                        mLatitude, mLongitude, mCityId, "0",
                        SSApplication.getInstance().getAdminUser().token);
        requestGet(urlByCommunityList,
                WHAT_GET_COMMUNITY_LIST_BY_XY_AND_CITY_ID, true, "0");
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_OPEN_COMMUNITY_TOAST:
                // The bundle is the one onReceive took from the broadcast; its value is the
                // community name passed to sendBroadcastOfToast.
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    String objId = bundle.getString(EXTRA_OPEN_COMMUNITY_ID);
                    SSToastUtil.getInstance().showGreenOnTop(mActivity, objId);
                }
                break;
            case WHAT_GOTO_MAIN_ACTIVITY:
                // Reached 100 ms after a successful random-assignment response. It closes the
                // progress dialog and then opens the main screen.
                dissmisCustomDialog();
                MainActivity.start(mActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Every request code sent from this activity gets the same extra parameters from
        // SSGenerateNet. Any other code returns null.
        Map<String, String> param = null;
        switch (what) {
            case WHAT_DO_USER_SET_COMMUNITY: // 用户选择小区
            case WHAT_DO_USER_PLAY_PLAY: // 用户领取玩一玩
            case WHAT_ADD_PARENT_COMM:// 添加父圈子
            case WHAT_GET_COMMUNITY_LIST_BY_XY_AND_KEYWORD: // 选择小区接口/参数:当前的用户地址//关键字
            case WHAT_GET_COMMUNITY_CITY_BY_XY: // 获取城市列表/参数:当前的用户地址
            case WHAT_GET_COMMUNITY_LIST_BY_XY_AND_CITY_ID: // 选择小区接口/参数:当前的用户地址//经纬度
                param = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return param;
    }

    @Override
    public void onSuccess(int what, String result, boolean cache,
                          String exParam) {
        // Logs the full response body and request code before any parsing.
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}" + "/what:{" + what + "}");
        // An empty body returns without touching the UI, so any progress dialog stays up.
        if (ExIs.getInstance().isEmpty(result)) {
            return;
        }
        // Every response is parsed first as the common envelope. Only status 1 counts as success;
        // other statuses close the dialog and show the server's message, while an unparsable body
        // is only logged.
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result,
                RequestResult.class);
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(
                        TAG + " ====> 操作失败：status:{" + net.result.status + "}"
                                + "/message:{" + net.result.message + "}");
                // 失败后所要处理的事件：
                dissmisCustomDialog();
                SSToastUtil.getInstance().showBlackOnTop(mActivity,
                        net.result.message);
            }
            return;
        }

        // net.data comes out of the generic parse untyped, so each branch serializes it back to
        // JSON with Gson and parses it again into its specific class.
        Gson gson = new Gson();
        switch (what) {
            case WHAT_GET_COMMUNITY_LIST_BY_XY_AND_KEYWORD: // 选择小区接口/参数:当前的用户地址/关键字
                NetSelectCommunityList sCommunityList = ExConvert.getInstance()
                        .getString2Cls(gson.toJson(net.data),
                                NetSelectCommunityList.class);
                // A null parse leaves the current search results unchanged.
                if (sCommunityList != null) {
                    loadCommunity(sCommunityList.communityList);
                }
                break;
            case WHAT_DO_USER_SET_COMMUNITY: // 用户选择小区
                // 更新用户的小区信息
                NetCommunity dCommunity = ExConvert.getInstance()
                        .getString2Cls(gson.toJson(net.data), NetCommunity.class);
                // Applied only when the dialog created mUserSelCommunity and the server returned a
                // community with an objId. The returned community replaces the user's, the way
                // flag is set to 1, and the user is saved to the database.
                if (dCommunity != null && mUserSelCommunity != null
                        && !ExIs.getInstance().isEmpty(dCommunity.objId)) {
                    SSApplication.getInstance().getAdminUser().userInfo.community = dCommunity;
                    SSApplication.getInstance().getAdminUser().userInfo.communityWay = 1;
                    SSApplication.getInstance().saveUserInfoToDB();
                    if (what == WHAT_DO_USER_SET_COMMUNITY) {
                        // 用户选择小区的情况（玩一玩不再这里处理）
                        MainActivity.start(this);
                    }
                    // Makes a later back press start MainActivity, since the user's community has
                    // now changed.
                    isChangCommunity = true;
                }
                break;
            case WHAT_GET_COMMUNITY_CITY_BY_XY: // 获取城市列表/参数:当前的用户地址
                // Replaces the stored city list and publishes it through SSUserUtil for other
                // screens.
                netCityLists = ExConvert.getInstance().getString2Cls(gson.toJson(net.data),
                        NetCityLists.class);
                if (netCityLists != null) {
                    SSUserUtil.getInstance().mCityList = netCityLists.cityList;
                    // Each flagged city overwrites the title and mCityId, so if several are
                    // flagged the last one wins; if none is flagged, both keep their old values.
                    for (int i = 0; i < netCityLists.cityList.size(); i++) {
                        if (netCityLists.cityList.get(i).isSelect) {
                            mTbTitle.getExt().setText(netCityLists.cityList.get(i).name);
                            mCityId = netCityLists.cityList.get(i).cityId;
                        }
                    }
                    // When the request carried OPEN_COMM as its extra param, the open-community
                    // screen starts with the possibly updated city id. The list is still refetched
                    // afterwards.
                    if (OPEN_COMM.equals(exParam)) {
                        dissmisCustomDialog();
                        CommunityOpenActivity.start(mActivity, mSelectType,
                                mCityName, mCityId);
                    }
                    // 按选中的城市重新获取小区列表
                    String urlByCommunityList = SSUserNet
                            .getInstance()
                            .getActionUserCommunityListByXYAndCity(
                                    "app/community/<lat>/<lng>/<cityId>/<page>/<token>/",
                                    mLatitude, mLongitude, mCityId, "0",
                                    SSApplication.getInstance().getAdminUser().token);
                    requestGet(urlByCommunityList,
                            WHAT_GET_COMMUNITY_LIST_BY_XY_AND_CITY_ID, true,
                            "0");
                } else {
                    dissmisCustomDialog();
                    SSToastUtil.getInstance().showBlackOnTop(mActivity,
                            R.string.common_default_net_error);
                }
                break;
            case WHAT_GET_COMMUNITY_LIST_BY_XY_AND_CITY_ID: // 选择小区接口/参数:当前的用户地址/城市Id
                NetSelectCommunityList sCommunityLists = ExConvert.getInstance()
                        .getString2Cls(gson.toJson(net.data),
                                NetSelectCommunityList.class);
                if (sCommunityLists != null) {
                    // 赋值
                    int pageNO = ExConvert.getInstance().getString2Int(exParam,
                            -1);
                    // Page 0 replaces the list and resets mPageNo. Only the next page in sequence
                    // appends; for example, with mPageNo 1 a reply for page 2 appends and sets
                    // mPageNo to 2, but a repeated reply for page 2 then fails the check 2 == 3
                    // and is dropped. An empty page changes nothing.
                    if (!ExIs.getInstance().isEmpty(sCommunityLists.communityList)) {
                        if (pageNO == 0) {
                            mPageNo = 0;
                            mAllCommunityList.clear();
                            mAllCommunityList
                                    .addAll(sCommunityLists.communityList);
                        } else if (pageNO == mPageNo + 1) {
                            mPageNo = pageNO;
                            mAllCommunityList
                                    .addAll(sCommunityLists.communityList);
                        }
                    }
                    // 加载数据
                    loadAllCommunity();
                }
                break;
            case WHAT_DO_USER_PLAY_PLAY: // 用户领取玩一玩
                NetCommunity netSCommunity = ExConvert.getInstance()
                        .getString2Cls(gson.toJson(net.data), NetCommunity.class);
                // Stores the server-assigned community and saves the user. It sends MainActivity's
                // finish broadcast, then posts WHAT_GOTO_MAIN_ACTIVITY 100 ms later so the dialog
                // is closed and the main screen opened from exMessage.
                if (netSCommunity != null && !ExIs.getInstance().isEmpty(netSCommunity.objId)) {
                    SSApplication.getInstance().getAdminUser().userInfo.community = netSCommunity;
                    SSApplication.getInstance().saveUserInfoToDB();
                    MainActivity.sendBroadcastActionFinish(this);
                    mHandler.sendEmptyMessageDelayed(WHAT_GOTO_MAIN_ACTIVITY, 100);
                } else {
                    dissmisCustomDialog();
                    SSToastUtil.getInstance().showBlackOnTop(mActivity,
                            R.string.common_default_net_error);
                }
                break;
            case WHAT_ADD_PARENT_COMM:// 添加父圈子
                // Clears this preference flag as soon as the add request succeeds, before the
                // response data is checked.
                ExPerference.getInstance(this).putBoolean("add_parent_dialog", false);
                NetCommunity parentCommunity = ExConvert.getInstance()
                        .getString2Cls(gson.toJson(net.data), NetCommunity.class);
                Bundle bundle = new Bundle();
                // The group id is passed to MainActivity only when the response has one; the start
                // type string is always set.
                if (parentCommunity != null && !ExIs.getInstance().isEmpty(parentCommunity.groupId)) {
                    bundle.putString(MainActivity.EXTRA_GETUI_NOTICE_DATA, parentCommunity.groupId);
                }
                bundle.putString(MainActivity.EXTRA_BUNDLE_START_TYPE, "createGrouptypeLoading");
                MainActivity.start(mActivity, bundle);
                break;
        }
    }

    @Override
    public void onError(int what, int errorType, String message, String exParam) {
        // Every failure closes the progress dialog and ends with a network-error toast.
        dissmisCustomDialog();
        switch (what) {
            case WHAT_GET_COMMUNITY_LIST_BY_XY_AND_CITY_ID:
                // A failed list request switches the empty view to its error state and stops the
                // pull-up spinner; tapping the error view retries page 0.
                setRefresh(false, true, false);
                mPlvContent.onRefreshComplete();
                break;
            default:
                break;
        }
        ExLog.getInstance().e(
                "Exception " + TAG + "=e{" + errorType + "}/mesaage{"
                        + message + "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(mActivity,
                R.string.tip_net_error);
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_OPEN_COMMUNITY_TOAST};
    }

    @Override
    public void onReceive(Intent intent) {
        // The action is compared by equals on the received value, so the intent is expected to
        // carry an action.
        String action = intent.getAction(); // 接收广播
        Bundle bundle = intent.getExtras(); // 拿到携带的数据
        ExLog.getInstance().e("onReceive:" + action);
        // The bundle goes to the handler so the toast is shown from exMessage. Intents without
        // extras are dropped.
        if (action.equals(ACTION_OPEN_COMMUNITY_TOAST)) {
            if (bundle != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_OPEN_COMMUNITY_TOAST;
                msg.obj = bundle;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pub_tv_back:
                // Hides the keyboard first, then either returns to MainActivity after a community
                // change or simply closes this screen.
                hideSoftInput();
                if (isChangCommunity) {
                    MainActivity.start(this);
                } else {
                    finish();
                }
                break;
            case R.id.acs_tv_play_play: // 玩一玩
                // Utility.isFastClick guards against repeated taps, so rapid taps cannot send
                // duplicate random-assignment requests.
                if (!Utility.isFastClick()) {
                    showCustomDialog();
                    String urlByPlay = SSUserNet.getInstance().getRandomSetCommunity(
                            "users/randomSetCommunity/<token>/",
                            SSApplication.getInstance().getAdminUser().token);
                    requestGet(urlByPlay, WHAT_DO_USER_PLAY_PLAY, true);
                }
                break;
            // Opens the open-community screen with the current select type and city, which may
            // already have been updated by a city-list response.
            case R.id.acs_tv_open_community: // 开通社区
                CommunityOpenActivity.start(mActivity, mSelectType, mCityName,
                        mCityId);
                break;
            case R.id.iacs_tv_address: // 选择小区
                // The adapter tags each row with its item, and this activity is its click
                // listener, so taps on the address view arrive here.
                final NetSelectCommunityByCity selectCommunity = (NetSelectCommunityByCity) v
                        .getTag();
                SSGenerateDialog.getInstance().showOperation(this,
                        getString(R.string.add_comm, selectCommunity.communityName),
                        getString(R.string.cancel),
                        getString(R.string.ok),
                        new SSDialogCallback() {
                            @Override
                            public void onClick(int getCode, Object getObj) {
                                // Only the DIALOG_RIGHT code acts; any other code leaves the
                                // selection state untouched.
                                if (getCode == DIALOG_RIGHT) {
                                    if (selectCommunity != null) {
                                        // 用户选择的小区信息
                                        mUserSelCommunity = new NetCommunity();
                                        mUserSelCommunity.communityName = selectCommunity.communityName;
                                        mUserSelCommunityId = selectCommunity.objId;
                                        // 操作接口 更新用户的基本信息
                                        showCustomDialog();
                                        // 更新小区接口
                                        if (mSelectType == TYPE_ADD_COMM) {// 添加父圈子
                                            String urlAddCommunity = SSUserNet
                                                    .getInstance()
                                                    .getActionUserDoSetCommunity(
                                                            "users/addCommunity/<communityId>/<token>/",
                                                            mUserSelCommunityId,
                                                            SSApplication
                                                                    .getInstance()
                                                                    .getAdminUser().token);
                                            requestGet(urlAddCommunity,
                                                    WHAT_ADD_PARENT_COMM, true);
                                        } else {
                                            String urlSetCommunity = SSUserNet
                                                    .getInstance()
                                                    .getActionUserDoSetCommunity(
                                                            "users/setUserCommunityNew/<communityId>/<token>/",
                                                            mUserSelCommunityId,
                                                            SSApplication
                                                                    .getInstance()
                                                                    .getAdminUser().token);
                                            requestGet(urlSetCommunity,
                                                    WHAT_DO_USER_SET_COMMUNITY,
                                                    true);
                                        }
                                    }
                                }
                            }
                        });
                break;
        }
    }

    private void loadAllCommunity() {
        // Switches the empty view to its empty state before deciding what to show.
        setRefresh(false, false, true);
        // Acts only when the search box is empty, so a late full-list reply cannot replace search
        // results that are on screen.
        if (mEtCommunityName.getSearchText().isEmpty()) {
            // With no stored rows, the list and the failure view are both shown, and the list's
            // empty view remains.
            if (mAllCommunityList.isEmpty()) {
                mVContent.setVisibility(View.VISIBLE);
                mPlvContent.setVisibility(View.VISIBLE);
                mRlSelectFailure.setVisibility(View.VISIBLE);
            } else {
                mVContent.setVisibility(View.VISIBLE);
                mPlvContent.setVisibility(View.VISIBLE);
                mRlSelectFailure.setVisibility(View.GONE);
                if (mAllCommunityAdapter == null) {
                    mAllCommunityAdapter = new SelectCommunityAdapter(mActivity, mAllCommunityList);
                    mAllCommunityAdapter.setListener(this);
                }
                // When coming from the search adapter or the first load, paging is re-enabled and
                // the full-list adapter swapped in; otherwise the already-shown adapter is just
                // refreshed.
                if (!mAllCommunityAdapter.equals(mCurAdapter)) {
                    // 设置上拉加载，和下拉刷新关闭
                    mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    mPlvContent.setAdapter(mAllCommunityAdapter);
                    mCurAdapter = mAllCommunityAdapter;
                } else {
                    mAllCommunityAdapter.notifyDataSetChanged();
                }
                mPlvContent.onRefreshComplete();
            }
        }
    }

    /**
     * The list is raw because it comes from the parsed search response. It is copied into
     * mSearchCommunityList, which backs mCommunityAdapter.
     */
    private void loadCommunity(List list) {
        // Acts only when the search box still has text, so a reply arriving after the box is
        // cleared is dropped and the full list stays.
        if (!mEtCommunityName.getSearchText().isEmpty()) {
            // A null list keeps the previous results, so the emptiness check below uses the old
            // contents.
            if (list != null) {
                mSearchCommunityList.clear();
                mSearchCommunityList.addAll(list);
            }
            if (mSearchCommunityList.isEmpty()) {
                mVContent.setVisibility(View.GONE);
                mPlvContent.setVisibility(View.GONE);
                if (!isChangeCity) {// 搜索的时候
                    mRlSelectFailure.setVisibility(View.VISIBLE);
                } else {// 更改地址的时候
                    isChangeCity = false;
                }
            } else {
                mVContent.setVisibility(View.VISIBLE);
                mPlvContent.setVisibility(View.VISIBLE);
                mRlSelectFailure.setVisibility(View.GONE);
                if (mCommunityAdapter == null) {
                    mCommunityAdapter = new SelectCommunityAdapter(mActivity, mSearchCommunityList);
                    mCommunityAdapter.setListener(this);
                }

                if (!mCommunityAdapter.equals(mCurAdapter)) {
                    // 关闭上拉加载和下拉刷新
                    mPlvContent.setMode(PullToRefreshBase.Mode.DISABLED);
                    mPlvContent.setAdapter(mCommunityAdapter);
                    mCurAdapter = mCommunityAdapter;
                } else {
                    mCommunityAdapter.notifyDataSetChanged();
                }
                mPlvContent.onRefreshComplete();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first; the main screen is then started only if a
        // community change was saved.
        super.onBackPressed();
        if (isChangCommunity) {
            MainActivity.start(this);
        }
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the page after mPageNo and passes the same number as the extra param, so
        // onSuccess appends it only if no other page arrived first.
        String urlByCommunityList = SSUserNet
                .getInstance()
                .getActionUserCommunityListByXYAndCity(
                        "app/community/<lat>/<lng>/<cityId>/<page>/<token>/",
                        mLatitude, mLongitude, mCityId, String.valueOf(mPageNo + 1),
                        SSApplication.getInstance().getAdminUser().token);
        requestGet(urlByCommunityList,
                WHAT_GET_COMMUNITY_LIST_BY_XY_AND_CITY_ID, true, String.valueOf(mPageNo + 1));
    }

    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        // The three flags pick loading, error or empty; every call to setRefresh passes exactly
        // one of them as true.
        mSflRefresh.show();
        mSflRefresh.setVisibility(isLoading, isError, isEmpty);
        // The listener is re-attached on each call. Its retry requests page 0 with the current
        // mCityId, so a retry rebuilds the list from the start.
        mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlByCommunityList = SSUserNet.getInstance()
                        .getActionUserCommunityListByXYAndCity(
                                "app/community/<lat>/<lng>/<cityId>/<page>/<token>/",
                                mLatitude, mLongitude, mCityId, "0",
                                SSApplication.getInstance().getAdminUser().token);
                requestGet(urlByCommunityList, WHAT_GET_COMMUNITY_LIST_BY_XY_AND_CITY_ID, true, "0");
            }
        });
    }
}

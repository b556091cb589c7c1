/*
 * Shows a city picker: an expandable list of cities grouped by initial letter, with a search box
 * that filters the adapter and a side letter bar that jumps to groups. On start it asks the
 * location service for a fix and, once the callback fires, requests the current and hot cities for
 * those coordinates. It also loads the full city list from a private cache file, falling back to a
 * network request whose result is written back to that file with version and MD5 preferences. Both
 * responses arrive in onSuccess and are told apart by their request code. Tapping a city opens
 * CommunitySelectActivity with the select type, location, city name and id.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExMD5;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.CitySelectAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSLocationCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSLocation;
import com.selvoza.android.sixsixneighborhoods.lib.BaiDuLocation;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSSysAppNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityCategory;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHostCity;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.LetterSortView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 城市选择
 */
public class CitySelectActivity extends SSBaseActivity implements
        View.OnClickListener, ExNetIble {

    /**
     * Values for EXTRA_SELECT_TYPE; any value other than TYPE_DEFAULT makes the title bar show a
     * back button, and the value is passed unchanged to CommunitySelectActivity.
     */
    public static final int TYPE_DEFAULT = 0x01; // 打开类型缺省
    public static final int TYPE_USER_SELECT = 0x02; // 用户选择
    public static final int TYPE_ADD_COMM = 0x03; // 添加小区

    private final static String TAG = CitySelectActivity.class.getSimpleName();

    /**
     * The key is the simple class name with the suffix appended, so it reads
     * CitySelectActivityselect_type.
     */
    public final static String EXTRA_SELECT_TYPE = TAG + "select_type";

    /**
     * Request codes passed to requestGet and handed back to onInitNet and onSuccess, which branch
     * on them to tell the hot-city response from the full list.
     */
    private final static int WHAT_MSG_GET_HOST_LIST = 0x00; // 获取热门列表
    private final static int WHAT_MSG_GET_CITY_LIST = 0x01; // 获取城市列表

    @ViewInject(R.id.tb_title_bar)
    private SSTittleBar mTitleBar;

    @ViewInject(R.id.pub_sv_search)
    private SearchView mSearchView;

    @ViewInject(R.id.tv_search_hint)
    private TextView mSearchHint;
    @ViewInject(R.id.iv_search_btn)
    private ImageView mSearchIcon;

    @ViewInject(R.id.elv_city_list)
    private ExpandableListView mContentView;

    @ViewInject(R.id.tv_mid_letter)
    private TextView mMidLetterText;
    @ViewInject(R.id.lsv_sort_side)
    private LetterSortView mSortView;

    /**
     * Not injected: exInitView looks it up and installs it as the list's empty view.
     */
    private View mEmptyView;
    @ViewInject(R.id.rl_sort_container)
    private View mSortContainer;

    /**
     * Created in exInitView; initCityList, the search listener and onSuccess all call it, so they
     * rely on exInitView having run first.
     */
    private CitySelectAdapter mAdapter;
    /**
     * The same list object is passed to the adapter, then cleared and refilled in place rather
     * than replaced, followed by notifyDataSetChanged.
     */
    private ArrayList<NetCityCategory> mCategoryList = new ArrayList<NetCityCategory>();;
    /**
     * Set only when a location fix has usable coordinates; while it stays null, onClick sends 0
     * for both coordinates.
     */
    private SSLocation mLocation = null;

    private int mSelectType; // 页面类型
  

    public CitySelectActivity() {
    }
    
    /**
     * No extras are added, so exInitBundle falls back to TYPE_DEFAULT and no back button is shown.
     */
    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(CitySelectActivity.class);
    }

    public static void start(Activity activity, int typeProvisionClearall) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_SELECT_TYPE, typeProvisionClearall);
        ExActivity.getInstance(activity).start(CitySelectActivity.class, b);
    }
    
    /**
     * Builds the Intent directly instead of using the Bundle overload so the clear-top and
     * clear-task flags can be set before launch.
     */
    public static void startClearTop(Activity activity, int typeProvisionClearall) {
        Intent intent = new Intent(activity, CitySelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle b = new Bundle();
        b.putInt(EXTRA_SELECT_TYPE, typeProvisionClearall);
        intent.putExtras(b);
        ExActivity.getInstance(activity).start(intent);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_select_city;
    }

    @Override
    protected void exInitBundle() {
        // Hands this activity, which implements ExNetIble, to initIble before exInitAfter issues
        // any requestGet.
        initIble(this, null, null);

        // A missing extra yields TYPE_DEFAULT.
        mSelectType = getIntent().getIntExtra(EXTRA_SELECT_TYPE, TYPE_DEFAULT);
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.select_city, true);
        // 根据类型设置返回键是否存在
        mTitleBar.setBack("", mSelectType != TYPE_DEFAULT);

        // 设置搜索背景
        int plateId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        // Internal SearchView children are reached by framework id names resolved at runtime with
        // getIdentifier; colour 0x00 makes the plate fully transparent.
        View searchPlate = mSearchView.findViewById(plateId);
        searchPlate.setBackgroundColor(0x00);
        // 设置搜索图标
        int searchBtnId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_button", null, null);
        View mSearchBtn = mSearchView.findViewById(searchBtnId);
        // The built-in search icon is blanked and disabled, so opening the field goes through the
        // click listener set below instead.
        if (null != mSearchBtn && mSearchBtn instanceof ImageView) {
            ((ImageView) mSearchBtn)
            .setImageResource(R.color.transparent);
            mSearchBtn.setEnabled(false);
        }
        // 搜索文字
        int searchTextId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        EditText mSearchText = (EditText) mSearchView.findViewById(searchTextId);
        mSearchText.setHint(R.string.search_city);
        mSearchText.setTextSize(16.f);
        // 设置文字在中间
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mSearchText
                .getLayoutParams();
        // The EditText sits in a LinearLayout inside SearchView, so its params are cast to
        // LinearLayout.LayoutParams to centre it vertically.
        lParams.gravity = Gravity.CENTER_VERTICAL;
        mSearchText.setLayoutParams(lParams);
        mSearchText.setHintTextColor(getResources().getColor(
                R.color.line_color));

        // 搜索关闭事件
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Brings the overlay hint back; returning false lets SearchView still run its own
                // close handling.
                mSearchHint.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // 搜索点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setIconified(false);
                mSearchHint.setVisibility(View.GONE);
            }
        };
        mSearchView.setOnClickListener(clickListener);
        mSearchHint.setOnClickListener(clickListener);
        // 设置光标变动事件
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is handled; the hint is restored only by onClose.
                if (hasFocus) {
                    mSearchHint.setVisibility(View.GONE);
                }
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Submit is consumed and does nothing further, since filtering already follows each
            // text change.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // 点击搜索
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // 文本变动
                if (TextUtils.isEmpty(newText)) {
                    mAdapter.getFilter().filter(null);
                    mSortContainer.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.getFilter().filter(newText);
                    mSortContainer.setVisibility(View.GONE);
                }
                return true;
            }

        });

        // Overrides notifyDataSetChanged to expand every group before notifying, so groups stay
        // open after each refresh, including after filtering or cache loads.
        mAdapter = new CitySelectAdapter(this, mCategoryList, this) {
            @Override
            public void notifyDataSetChanged() {
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mContentView.expandGroup(i);
                }
                super.notifyDataSetChanged();
            }
        };

        mEmptyView = findViewById(R.id.v_empty_view);
        mContentView.setEmptyView(mEmptyView);
        mContentView.setAdapter(mAdapter);
        mContentView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        // Returning true consumes header taps, so groups cannot be collapsed by
                        // the user.
                        return true;
                    }
                });

        mContentView.setTextFilterEnabled(true);

        // 设置垂直移动事件
        mSortView.setTextView(mMidLetterText);
        // The sort view shows the touched letter in mMidLetterText; each letter change scrolls the
        // list to the group index the adapter reports for that letter.
        mSortView
                .setOnLetterChangedListener(new LetterSortView.OnLetterChangedListener() {
                    @Override
                    public void onLetterChanged(String s) {
                        mContentView.setSelectedGroup(mAdapter
                                .getIndexByLetter(s));
                    }
                });

    }

    @Override
    protected void exInitAfter() {
        // One-shot callback: coordinates start at 0 and are replaced only if at least one of x and
        // y is 1 or more. For example x=0.5, y=30 is used as is, while x=0.5, y=0.2 is sent as 0,
        // 0 and mLocation stays null.
        BaiDuLocation.getInstance().setCallBack(new SSLocationCallback() {
            @Override
            public void onLocation(SSLocation location) {
                double x = 0;
                double y = 0;
                if (null != location) {
                    if (location.x < 1 && location.y < 1) {
                        // 经纬度获取不到，使用0
                    } else {
                        x = location.x;
                        y = location.y;
                        mLocation = location;

                    }
                }

                dissmisCustomDialog();

                // y is passed before x, matching the order of the lat and lng placeholders in the
                // template; the admin user's token fills the last one.
                requestGet(SSUserNet.getInstance().getActionUserCityListByXY(
                        "app/hotCity/<lat>/<lng>/<token>/", y, x,
                        SSApplication.getInstance().getAdminUser().token), 
                        WHAT_MSG_GET_HOST_LIST, false);

                // Removing the callback keeps later fixes from sending the hot-city request again.
                BaiDuLocation.getInstance().setCallBack(null);
            }
        });

        // The dialog shown here is dismissed inside the location callback.
        showCustomDialog();
        BaiDuLocation.getInstance().request();

        // Runs right after the location request, without waiting for the callback.
        initCityList();

    }

    @SuppressWarnings("unchecked")
    private void initCityList() {
        // 从文件中直接读取
        List<NetCityCategory> netCategoryList = null;
        try {
            // The whole cache file is read into a buffer sized by available(); any exception, such
            // as the file not existing yet, leaves the list null.
            FileInputStream inStream = openFileInput("ss_city_list.cache");
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            String string = EncodingUtils.getString(buffer, "UTF-8");
            inStream.close();
            netCategoryList = ExConvert.getInstance()
                    .getString2List(string, NetCityCategory.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty cached list triggers a network fetch with version 0 for the v
        // placeholder; otherwise the cached categories are shown directly.
        if (ExIs.getInstance().isEmpty(netCategoryList)) {
            showCustomDialog();
            requestGet(SSSysAppNet.getInstance().getActionMainDataOfRegions(
                    "masterData/cityList/<v>/", 0L), WHAT_MSG_GET_CITY_LIST,
                    false);
        } else {
            mCategoryList.clear();
            mCategoryList.addAll(netCategoryList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Both request codes use the same generated parameters; any other code gets null.
        Map<String, String> mParams = null;
        switch (what) {
        case WHAT_MSG_GET_HOST_LIST:
        case WHAT_MSG_GET_CITY_LIST:
            mParams = SSGenerateNet.getInstance().generateParamExt();
            break;
        }
        return mParams;

    }

    @Override
    public void onSuccess(int what, String result, boolean isCache,
            String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty body is dropped without logging or a toast.
        if (ExIs.getInstance().isEmpty(result)) {
            return;
        }
        RequestResult<?> net = (RequestResult<?>) ExConvert
                .getInstance().getString2Cls(result, RequestResult.class);
        // Status 1 marks success; anything else, or a body that fails to parse, goes to the else
        // branch.
        if(null!=net&&net.result.status==1){
            switch (what) {
            case WHAT_MSG_GET_HOST_LIST:
                // net.data is serialized back to JSON with Gson and parsed into the concrete type,
                // because RequestResult was parsed without a type argument.
                NetHostCity hostCity = ExConvert
                .getInstance()
                .getString2Cls(new Gson().toJson(net.data),
                        NetHostCity.class);
                // Builds up to two pseudo-categories, current city first and then hot cities, each
                // headed by a string resource instead of a letter.
                if (hostCity != null) {
                    ArrayList<NetCityCategory> hostList = new ArrayList<NetCityCategory>();
                    if (hostCity.loc != null) {
                        NetCityCategory category = new NetCityCategory();
                        category.initial = getString(R.string.current_city);
                        category.list.add(hostCity.loc);
                        hostList.add(category);
                    }
                    if (!ExIs.getInstance().isEmpty(hostCity.hotList)) {
                        NetCityCategory category = new NetCityCategory();
                        category.initial = getString(R.string.hot_city);
                        category.list.addAll(hostCity.hotList);
                        hostList.add(category);
                    }
                    // 当current_city hot_city都为空不刷新
                    if (!hostList.isEmpty()) {
                        mAdapter.setHostList(hostList);
                    }
                }
                break;
            case WHAT_MSG_GET_CITY_LIST:
                NetCityList cityList = ExConvert
                .getInstance()
                .getString2Cls(new Gson().toJson(net.data),
                        NetCityList.class);

                // Only a non-empty list replaces the shown categories and rewrites the cache, so
                // an empty response keeps the cached or earlier data.
                if (null != cityList
                        && !ExIs.getInstance().isEmpty(cityList.list)) {

                    List<NetCityCategory> netCategoryList = cityList
                            .getCategories();
                    mCategoryList.clear();
                    mCategoryList.addAll(netCategoryList);
                    mAdapter.notifyDataSetChanged();
                    // 写到文件中
                    try {
                        // MODE_PRIVATE overwrites the file, which initCityList reads on the next
                        // start; the inner finally closes the stream even if the write throws.
                        FileOutputStream outStream = openFileOutput(
                                "ss_city_list.cache", MODE_PRIVATE);
                        String saveStr = new Gson().toJson(netCategoryList);
                        try {
                            outStream.write(saveStr.getBytes());
                        } finally {
                            outStream.close();
                        }
                        // 保存版本信息
                        ExPerference
                                .getInstance(SSApplication.getContext())
                                .putInt("city_list_version",
                                        cityList.v);
                        ExPerference
                                .getInstance(SSApplication.getContext())
                                .putString("city_list_md5",
                                        ExMD5.getInstance().getMD5(
                                                saveStr));
                    } catch (Exception e) {
                        // A failed write only prints the trace; the new list is already on screen.
                        e.printStackTrace();
                    }
                }
                break;
            }
        }else{
            // A null parse result is only logged; a non-1 status is also shown as a toast with the
            // server message.
            if (null == net) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{"
                        + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this,
                        net.result.message);
            }
        }
        
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
    }

    @Override
    public void onClick(View v) {
        // Hot-city slots and list rows share one handler; each view's tag holds the NetCity, and
        // isFastClick filters out quick repeat taps.
        switch (v.getId()) {
        case R.id.tv_host_city_01:
        case R.id.tv_host_city_02:
        case R.id.tv_host_city_03:
        case R.id.tv_host_city_04:
        case R.id.tv_city_name:
            if (!Utility.isFastClick()) {
                NetCity city = (NetCity) v.getTag();
                double x = 0; // Y
                double y = 0; // X
                if (null != mLocation) {
                    // The values are swapped when copied, x taking mLocation.y and y taking
                    // mLocation.x; without a fix both stay 0.
                    x = mLocation.y;
                    y = mLocation.x;
                }
                // Passes the page type through, so CommunitySelectActivity receives the same mode
                // this picker was opened with.
                CommunitySelectActivity.start(this, mSelectType, x, y,
                        city.name, city.objId);
            }
            break;
        }
    }

}

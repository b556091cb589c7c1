/*
 * Shows a pull-to-refresh list of market categories for one item type and hands the tapped
 * category back to the calling activity as its result. exInitView sets up the list and issues a
 * GET request; the base class then asks onInitNet for parameters, which adds itemType from
 * mItemType, and reports back through onSuccess or onError. Those callbacks fill mCategoryList,
 * which CategoryAdapter reads directly, and drive the loading, error and empty states of
 * mSflRefresh through setRefresh. setItemType must be called before the request parameters are
 * built, or the default type 1 is sent.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCategory;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：市场的目录页面
 */
public class MarketCategoryFragment extends SSBaseFragment implements ExNetIble {

    /** 打印日志的标记 */
    public static final String TAG = MarketCategoryActivity.class.getSimpleName();

    /** 传递的参数-选中的名称 */
    private static final String EXTRA_SELECT_NAME = TAG + ".select.name";

    /** 请求码-获取类型列表 */
    private static final int WHAT_GET_MARKET_CATEGORY_LIST = 1;

    @ViewInject(R.id.pub_title_bar)
    private SSTittleBar mTitleBar;

    @ViewInject(R.id.lv_content_list)
    private PullToRefreshListView mContentList;

    private SSRefreshLayout mSflRefresh;

    /** 数据 - 类型列表 .................................................................................... */
    private ArrayList<NetCategory> mCategoryList = new ArrayList<>();
    /**
     * Reads mCategoryList directly, so it must be notified after every change to that list.
     */
    private CategoryAdapter mAdapter;

    /** 数据 - 当前的类型 ................................................................................................................ */
    private int mItemType = 1;

    @Override
    protected int exInitLayout() {
        return R.layout.activity_market_category_select;
    }

    @Override
    protected void exInitBundle() {
        // 非写不可
        super.initIble(this, null, null);
    }

    @Override
    protected void exInitView(View rootView) {
        mTitleBar.setTitle(R.string.select_market_category, true);

        mAdapter = new CategoryAdapter(getActivity());

        mContentList.setAdapter(mAdapter);

        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 列表带有下拉刷新的头部，位置需减一
                NetCategory category = mCategoryList.get(position - 1);
                // The chosen category carries the current type back to the caller along with its
                // name. For example, with mItemType 1, tapping list position 1 returns
                // mCategoryList[0] with type 1.
                category.type = mItemType;

                Intent intent = new Intent();
                // The category travels as an Intent extra, so NetCategory has to be Parcelable or
                // Serializable.
                intent.putExtra(MarketPubActivity.EXTRA_SELECT_ITEM, category);

                getActivity().setResult(Activity.RESULT_OK, intent);
                // Closes the host activity so the caller receives RESULT_OK with the chosen
                // category.
                getActivity().finish();
            }
        });

        String url = SSUserNet.getInstance().getActionCommon(
                "market/goods/categoryList/<token>/",
                SSApplication.getInstance().getAdminUser().token);

        // 请求地址
        super.requestGet(url, WHAT_GET_MARKET_CATEGORY_LIST, false, false);
    }

    @Override
    protected void exInitAfter() {
        mSflRefresh = new SSRefreshLayout(getActivity());

        // The refresh layout doubles as the list's empty view, so loading, error and empty states
        // appear in place of the list.
        mContentList.setEmptyView(mSflRefresh);

        setRefresh(true, false, false);
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    @Override
    public Map<String, String> onInitNet(int requestCode) {

        // Stays null for any request code other than the category list.
        Map<String, String> params = null;

        switch (requestCode) {
            case WHAT_GET_MARKET_CATEGORY_LIST:
                // 获取类型列表
                // 请求参数
                params = SSGenerateNet.getInstance().generateParamExt();
                params.put("itemType", String.valueOf(mItemType));
                break;

            default:
                break;
        }

        return params;
    }

    @Override
    public void onSuccess(int requestCode, String result, boolean isCache, String userDef) {

        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);

        if (net != null && net.result.status == 1) {
            switch (requestCode) {
                case WHAT_GET_MARKET_CATEGORY_LIST:
                    // 获取类型列表成功
                    String data = new Gson().toJson(net.data);
                    List<NetCategory> categoryList = ExConvert.getInstance().getString2List(data, NetCategory.class);

                    // If parsing yields null, the previous list is kept unchanged rather than
                    // cleared.
                    if (categoryList != null) {
                        mCategoryList.clear();
                        mCategoryList.addAll(categoryList);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Passes the empty flag, so a successful but empty answer shows the empty
                    // state instead of a blank list.
                    setRefresh(false, false, mCategoryList.isEmpty());
                    break;

                default:
                    break;
            }
        } else if (net == null) {
            ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            setRefresh(false, true, false);
        } else {
            ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message
                    + "}");
            // A status other than 1 is treated as a server-side failure, and the server's message
            // is shown to the user.
            SSToastUtil.getInstance().showBlackOnTop(getActivity(), net.result.message);
            setRefresh(false, true, false);
        }
    }

    @Override
    public void onError(int requestCode, int statusCode, String message, String userDef) {

        switch (requestCode) {
            case WHAT_GET_MARKET_CATEGORY_LIST:
                // 获取类型列表失败
                setRefresh(false, true, false);
                SSToastUtil.getInstance().showBlackOnTop(getActivity(), R.string.common_default_net_error);
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing while mSflRefresh is null, that is, before exInitAfter has created it. The
     * three flags choose which state the layout shows.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        if (mSflRefresh != null) {
            mSflRefresh.show();

            mSflRefresh.setVisibility(isLoading, isError, isEmpty);

            // The retry listener is set again on every call, each time replacing the previous one
            // with the same request.
            mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新加载类型数据
                    String url = SSUserNet.getInstance().getActionCommon(
                            "market/goods/categoryList/<token>/",
                            SSApplication.getInstance().getAdminUser().token);

                    // 请求地址
                    MarketCategoryFragment.super.requestGet(url, WHAT_GET_MARKET_CATEGORY_LIST, false, false);
                }
            });
        }
    }

    /**
     * 描述：市场分类的适配器
     */
    private class CategoryAdapter extends BaseAdapter {

        private Context mContext;

        public CategoryAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null, so the list view never indexes into a missing list.
            return mCategoryList == null ? 0 : mCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id because categories carry no id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when no recycled view is available; recycled rows are filled
                // again below.
                convertView = View.inflate(mContext, R.layout.item_market_caterory, null);
            }

            TextView categoryView = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_market_category);

            NetCategory category = mCategoryList.get(position);

            categoryView.setText(category.name);

            categoryView.setTextColor(mContext.getResources().getColor(R.color.ss_4a4a4a));

            return convertView;
        }
    }
}

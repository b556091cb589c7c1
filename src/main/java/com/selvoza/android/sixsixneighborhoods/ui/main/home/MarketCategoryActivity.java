/*
 * A picker that lists market goods categories and returns the chosen one to the caller. Callers
 * start it for a result, passing a request code and a name. The category list is requested during
 * view setup and loaded into mCategoryList, which the adapter reads directly. A tap puts the
 * selected NetCategory into the result intent under MarketPubActivity.EXTRA_SELECT_ITEM and
 * finishes. An SSRefreshLayout serves as the list's empty view, showing the loading, error and
 * empty states.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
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

public class MarketCategoryActivity extends SSBaseActivity implements ExNetIble {

    public static final String TAG = MarketCategoryActivity.class.getSimpleName();

    /**
     * Request code that links the category request to its branches in onInitNet, onSuccess and
     * onError.
     */
    private static final int WHAT_GET_MARKET_CATEGORY_LIST = 1;


    @ViewInject(R.id.pub_title_bar)
    private SSTittleBar mTitleBar;

    @ViewInject(R.id.lv_content_list)
    private PullToRefreshListView mContentList;

    private static final String EXTRA_SELECT_NAME = TAG + ".select.name";

    /**
     * Shared with CategoryAdapter; onSuccess clears and refills it in place, so the adapter's
     * reference stays valid.
     */
    private ArrayList<NetCategory> mCategoryList = new ArrayList<>();
    private CategoryAdapter mAdapter;

    /**
     * Created in exInitAfter; while it is null, setRefresh does nothing.
     */
    private SSRefreshLayout mSflRefresh;


    /**
     * The caller's requestCode comes back with the result carrying the selected category.
     */
    public static void start(Activity activity, int requestCode, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SELECT_NAME, name);
        ExActivity.getInstance(activity).startForResult(MarketCategoryActivity.class, bundle, requestCode);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_market_category_select;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, null, null);
    }

    @Override
    protected void exInitView() {

        mTitleBar.setTitle(R.string.select_market_category, true);

        mAdapter = new CategoryAdapter(this);
        mContentList.setAdapter(mAdapter);
        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The code treats list positions as one higher than indices into mCategoryList, so
                // a tap on the first category arrives as 1 and reads index 0.
                NetCategory category = mCategoryList.get(position - 1);

                Intent intent = new Intent();
                intent.putExtra(MarketPubActivity.EXTRA_SELECT_ITEM, category);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Uses the admin user's token in the category list URL; the result returns through
        // onSuccess or onError under WHAT_GET_MARKET_CATEGORY_LIST.
        requestGet(SSUserNet.getInstance().getActionCommon("market/goods/categoryList/<token>/",
                SSApplication.getInstance().getAdminUser().token), WHAT_GET_MARKET_CATEGORY_LIST,
                false, false);
    }

    @Override
    protected void exInitAfter() {

        mSflRefresh = new SSRefreshLayout(this);
        // As the empty view, the refresh layout shows only while the adapter count is 0, so a
        // filled list hides the state views.
        mContentList.setEmptyView(mSflRefresh);
        setRefresh(true, false, false);

    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> map = null;

        switch (what) {

            case WHAT_GET_MARKET_CATEGORY_LIST:

                // Common parameters plus itemType "1" make up the request parameters.
                map = SSGenerateNet.getInstance().generateParamExt();
                map.put("itemType", "1");

                break;
        }

        return map;
    }

    @Override
    public void onSuccess(int what, String data, boolean isCache, String userDefined) {
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(data, RequestResult.class);
        // Only status 1 is success. Other statuses toast the server message, and every failure
        // shows the error state.
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
            }
            setRefresh(false, true, false);
            return;
        }

        switch (what) {

            case WHAT_GET_MARKET_CATEGORY_LIST:

                List<NetCategory> categoryList = ExConvert.getInstance().getString2List(new Gson().toJson(net.data), NetCategory.class);
                // A null conversion keeps the previous list. An empty list switches to the empty
                // state; a non-empty one needs no call, because the list hides its empty view.
                if (categoryList != null) {
                    mCategoryList.clear();
                    mCategoryList.addAll(categoryList);
                }

                mAdapter.notifyDataSetChanged();
                if (mCategoryList.isEmpty()) {
                    setRefresh(false, false, true);
                }

                break;
        }
    }

    @Override
    public void onError(int what, int status, String message, String userDefined) {
        switch (what) {
            case WHAT_GET_MARKET_CATEGORY_LIST:
                setRefresh(false, true, false);
                SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
                // Also closes the custom dialog from the base class on a failed load.
                dissmisCustomDialog();
                break;
        }
    }

    /**
     * Each call shows the layout, sets the requested state and installs a new error listener. A
     * tap on that listener sends the same request again without first switching back to the
     * loading state.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        if (mSflRefresh != null) {
            mSflRefresh.show();
            mSflRefresh.setVisibility(isLoading, isError, isEmpty);
            mSflRefresh.getError().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    requestGet(SSUserNet.getInstance().getActionCommon("market/goods/categoryList/<token>/",
                            SSApplication.getInstance().getAdminUser().token), WHAT_GET_MARKET_CATEGORY_LIST,
                            false, false);
                }
            });
        }
    }


    /**
     * Reads mCategoryList from the enclosing activity, so notifyDataSetChanged after a refill is
     * enough to redraw.
     */
    private class CategoryAdapter extends BaseAdapter {

        private Context mContext;

        public CategoryAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which lets the empty view show.
            return mCategoryList == null ? 0 : mCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; categories carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A view is inflated only when no recycled row is passed in; both paths then look
                // up the row's text view.
                convertView = View.inflate(mContext, R.layout.item_market_caterory, null);
            }

            TextView tvCateroy = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_market_category);

            NetCategory category = mCategoryList.get(position);
            tvCateroy.setText(category.name);
            // Every row uses the same fixed text colour, whatever the category.
            int textColor = R.color.ss_4a4a4a;
            tvCateroy.setTextColor(mContext.getResources().getColor(textColor));

            return convertView;
        }
    }

}

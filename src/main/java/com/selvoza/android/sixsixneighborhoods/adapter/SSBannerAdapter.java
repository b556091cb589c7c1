/*
 * Feeds a ViewPager with one full-size, center-cropped image page per banner entry, and sends taps
 * on those pages to different screens. Page views are cached in mViewList by position.
 * instantiateItem reuses the cached view for that index, sets the banner as its tag and loads the
 * banner's first image. destroyItem only detaches the view from the pager and keeps it cached. One
 * shared click listener reads the tag back to choose the target screen, and because
 * getItemPosition reports POSITION_NONE, each notifyDataSetChanged makes the pager rebuild every
 * page.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torsano.lib.core.utils.ExString;
import com.selvoza.android.sixsixneighborhoods.net.SSMarketNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetBanner;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ScoreMarketInitActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSMarketUtil;

import java.util.ArrayList;
import java.util.List;

public class SSBannerAdapter extends PagerAdapter {

    public static final String TAG = SSBannerAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * Holds the caller's list itself, not a copy, so emptying it in clear() also empties the
     * caller's list.
     */
    private List mList;

    private MyClickListener mClickListener;

    /**
     * Page views indexed by position; an entry survives destroyItem so the same ImageView is
     * reused when that page is shown again.
     */
    public List<ImageView> mViewList;

    public SSBannerAdapter(Context context, List<NetBanner> list) {
        mClickListener = new MyClickListener();
        mContext = context;
        mList = list;
        mViewList = new ArrayList<ImageView>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that no page keeps its position, so after notifyDataSetChanged all pages
        // are destroyed and recreated from the current list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Guards positions whose view is no longer cached, for example after clear() has emptied
        // mViewList.
        if (mViewList.size() > position) {
            container.removeView(mViewList.get(position));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView convertView = null;
        if ((mViewList != null) && (mViewList.size() > position)) {
            convertView = mViewList.get(position);
        }
        if (convertView == null) {
            convertView = new ImageView(mContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            convertView.setLayoutParams(params);
            convertView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        NetBanner obj = (NetBanner) mList.get(position);
        convertView.setTag(obj);
        // Each banner must have at least one image, and only the first image's URL is shown.
        SSImageUtil.getInstance().displayImageByOptions(
                SSImageUtil.getInstance().getImageOfBanner(obj.images.get(0).imageURL), convertView);
        convertView.setOnClickListener(mClickListener);

        if (!mViewList.contains(convertView)) {
            mViewList.add(convertView);
        }
        // A reused view that is still attached to the container must not be added again, because
        // addView throws for a view that already has a parent.
        if (convertView.getParent() == null) {
            container.addView(convertView, 0);
        }

        return convertView;
    }

    public void clear() {
        mList.clear();
        mViewList.clear();
        // mList is the caller's list, so this empties it for the caller too; POSITION_NONE then
        // drops every page.
        notifyDataSetChanged();
    }

    /**
     * Every branch casts mContext to Activity, so the adapter must be built with an Activity
     * context. openType picks the target: 4 opens special detail, 1 question detail, 14 the score
     * market, 12 a goods page and 16 inventing gift; any other value opens banner.url in a web
     * page.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NetBanner banner = (NetBanner) view.getTag();
            // The tap is recorded before navigating, whatever the openType.
            SSClickUtil.clickEvent(mContext, 39, "社区banner");
            if (banner.openType == 4) {
                DetailSpecialActivity.start((Activity) mContext, banner.contentId, banner.url, "101");
            } else if (banner.openType == 1) {
                // start qa
                DetailPublicQuestionActivity.start((Activity) mContext, "", banner.contentId, "101");
            } else if (banner.openType == 14) {
                // 进入积分商城
                ScoreMarketInitActivity.start((Activity) mContext);
            } else if (banner.openType == 12) {
                // 商品Banner
                String url = ExString.getInstance().getGenerateUrl(SSMarketUtil.getGoodsDetailHtmlPath(),
                        SSMarketNet.getInstance().getMarketDetailUrlParams(banner.contentId, "101"));
                // The goods page URL is built from the goods detail page path plus parameters made
                // from the banner's contentId.
                MarketWebActivity.start((Activity) mContext, url, MarketWebActivity.TYPE_URL, "101");
            } else if (banner.openType == 16) {
                // 发明商品
                InventingGiftActivity.start((Activity) mContext, "101");
            } else {
                WebActivity.start((Activity) mContext, banner.url, WebActivity.TYPE_URL, "101");
            }
        }
    }
}

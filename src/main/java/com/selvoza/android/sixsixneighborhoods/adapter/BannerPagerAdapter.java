/*
 * Shows one full-size banner image per page and, on tap, opens a screen chosen by the banner's
 * open type. The pager calls instantiateItem for each page it needs. That method reuses the
 * ImageView cached at that position in mViewList, or builds one from the NetBanner at the same
 * position in mList and stores it. Because getItemPosition reports every page as gone, each
 * notifyDataSetChanged rebuilds all pages, and clear() relies on this after emptying both lists.
 * mContext must be an Activity, since the click handler casts it.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torsano.lib.core.utils.ExString;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetBanner;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter
{
    public static final String TAG = BannerPagerAdapter.class.getSimpleName();

    /**
     * Raw list whose elements are cast to NetBanner when a page is built. The constructor keeps
     * the caller's reference, so clear() empties the caller's list as well.
     */
    private List mList;

    private Context mContext;

    /**
     * Page cache indexed by page position; it can hold null entries for positions whose page has
     * not been built yet.
     */
    public List<ImageView> mViewList;

    public BannerPagerAdapter(Context context, List list)
    {
        this.mContext = context;
        this.mList = list;
        this.mViewList = new ArrayList();
    }

    public int getCount()
    {
        // The page count follows the banner list, not the view cache.
        return this.mList.size();
    }

    public int getItemPosition(Object object)
    {
        // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every existing page is
        // destroyed and instantiated again.
        return -2;
    }

    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the ImageView itself as the page key, so identity is enough
        // here.
        return view == object;
    }

    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The page's own view is removed, so this still works after clear() has emptied the cache
        // while pages were still attached.
        container.removeView((View)object);
    }

    public Object instantiateItem(ViewGroup container, int position)
    {

        ImageView item = null;
        // A position inside the cache can still hold null padding, and that case falls through to
        // building a new view.
        if ((this.mViewList != null) && (this.mViewList.size() > position))
            item = this.mViewList.get(position);
        if (item == null) {
            final NetBanner netBanner = (NetBanner)this.mList.get(position);
            // -1 is MATCH_PARENT in both directions.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1,-1);
            item = new ImageView(this.mContext);
            item.setLayoutParams(lp);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder colour shows until the image load finishes.
            item.setImageResource(R.color.ss_image_bg);

            // The stored imageURL is turned into a banner-specific image address before loading.
            String str = SSImageUtil.getInstance().getImageOfBanner(netBanner.imageURL);

            SSImageUtil.getInstance().displayImageByOptions(str, item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open types 1, 2, 3, 4 and 6 each open their own screen, and any other value
                    // makes the tap do nothing; every target receives "101" as its last argument.
                    switch (netBanner.openType) {
                        case 2:
                            DetailNoticeActivity.start((Activity)mContext, netBanner.contentId, "101");
                            break;
                        case 4:
                            DetailSpecialActivity.start((Activity)mContext, netBanner.contentId, netBanner.contentUrl, "101");
                            break;
                        case 1:
                            DetailPublicQuestionActivity.start((Activity)mContext, "", netBanner.contentId, "101");
                            break;
                        case 6:
                            DetailActivityQuestionActivity.start((Activity)mContext, "", netBanner.contentId, "101");
                            break;
                        case 3:
                            // Type 3 adds the banner's contentId and the admin user's token as
                            // giftActivityObjId and userObjId, and ExString builds the URL from
                            // these and contentUrl.
                            HashMap hashMap = new HashMap();
                            hashMap.put("giftActivityObjId", netBanner.contentId);
                            hashMap.put("userObjId", SSApplication.getInstance().getAdminUser().token);
                            String url = ExString.getInstance().getGenerateUrl(netBanner.contentUrl, hashMap);
                            WebActivity.start((Activity)mContext, url, WebActivity.TYPE_URL, "101");
                            break;

                    }

                }
            });
            // The cache is read and filled by position, padding with nulls for pages not yet built.
            if (!this.mViewList.contains(item)) {
                // Example: with a cache of size 1 and position 3, nulls are added at 1, 2 and 3,
                // and then index 3 is replaced by the view.
                while (this.mViewList.size() <= position)
                    this.mViewList.add(null);
                this.mViewList.set(position, item);
            }

        }

        // A cached view can still be attached to the container, and adding a view that already has
        // a parent throws IllegalStateException.
        if (item.getParent() == null) {
            container.addView(item, 0);
        }
        return item;
    }

    public void clear()
    {
        // Both lists must be emptied together, or instantiateItem could return a cached view for a
        // banner that no longer exists.
        this.mList.clear();
        this.mViewList.clear();
        notifyDataSetChanged();
    }
}

/*
 * Shows NetCommunityCard entries as swipeable pages in a full-width PopupWindow, with a dot row
 * that follows the current page. The constructor builds one page view and one dot per card, in
 * list order, so page, dot and card indexes line up. When the pager shows a page, the adapter
 * binds it: tapping the page's outer layout dismisses the popup and the inner card area gets no
 * action. The 'more' link, shown for types other than 2, opens a screen for openType 1 to 4. Each
 * listener captures its card directly instead of reading it from a view tag.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExString;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommunityCard;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SSThanksDialog extends PopupWindow {

    private Activity mActivity;

    private ViewPager mViewPage;
    private List<View> views;
    /**
     * Holds the same page views as views, by index; the adapter reads only the list.
     */
    private View[] viewCommunity;

    /**
     * Pager position i renders communityCardsList.get(i). Its size is read in the constructor, so
     * the list must not be null.
     */
    private List<NetCommunityCard> communityCardsList;

    private LinearLayout mViewPoints;
    private ImageView[] imageViews;
    /**
     * Holds only the most recently created dot; every dot is kept in imageViews.
     */
    private ImageView imageView;

    public SSThanksDialog(Activity context, List<NetCommunityCard> list) {
        super(context);
        mActivity = context;
        communityCardsList = list;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_new_community_card_dialog, null);

        mViewPoints = (LinearLayout) view.findViewById(R.id.viewGroup);

        // One dot per card, so an empty list produces no dots and no pages.
        imageViews = new ImageView[communityCardsList.size()];
        for (int i = 0; i < communityCardsList.size(); i++) {
            //开始设置页面小圆点
            imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels and put a gap on both sides of each dot.
            params.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(params);
            imageViews[i] = imageView;
            // The first dot starts highlighted because the pager opens on page 0.
            if (i == 0) {
                //默认选择第一个小圆点
                imageViews[i].setBackgroundResource(R.drawable.indicator_normal_pressed);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.indicator_normal);
            }
            mViewPoints.addView(imageViews[i]);
        }

        mViewPage = (ViewPager) view.findViewById(R.id.nf_vp_gallery);
        views = new ArrayList<View>();
        viewCommunity = new View[communityCardsList.size()];
        for (int i = 0; i < communityCardsList.size(); i++) {
            // Pages are inflated empty; instantiateItem fills in the card content.
            viewCommunity[i] = inflater.inflate(R.layout.widget_community_card_dialog, null);
            views.add(viewCommunity[i]);
        }
        mViewPage.setAdapter(new CommunityCardAdapter(views));
        mViewPage.setCurrentItem(0);
        // Keeps as many off-screen pages as there are cards, so bound pages are not torn down and
        // rebound while swiping.
        mViewPage.setOffscreenPageLimit(communityCardsList.size());
        mViewPage.setOnPageChangeListener(new NavigationPageChangeListener());

        this.setContentView(view);

        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // The transparent, non-null background and setOutsideTouchable below let the window close
        // on a tap outside it or on the back key.
        this.setTouchable(true);
        // 动画效果
        this.setAnimationStyle(R.style.user_community_card);
        // 实例化一个 ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体进外可点击
        this.setOutsideTouchable(true);
    }

    /**
     * Serves the prebuilt page views by position and binds each one to the card at the same index
     * each time it is instantiated.
     */
    private class CommunityCardAdapter extends PagerAdapter {

        private List<View> mListViews;

        public CommunityCardAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from the container but keeps it in mListViews for reuse.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageView = mListViews.get(position);

            // A View can have only one parent, and addView throws if the reused page is still
            // attached elsewhere.
            if (imageView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) imageView.getParent();
                viewGroup.removeView(imageView);
            }

            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            RelativeLayout mRlCommunityCardMain = (RelativeLayout) imageView.findViewById(R.id.fmu_rl_community_card_main);
            RelativeLayout mRlCommunityCard = (RelativeLayout) imageView.findViewById(R.id.fmu_rl_community_card);

            ImageView mCommunityCardImage = (ImageView) imageView.findViewById(R.id.fmu_community_card_image);
            TextView mCommunityCardTitle = (TextView) imageView.findViewById(R.id.fmu_community_card_title);
            TextView mCommunityCardDesc = (TextView) imageView.findViewById(R.id.fmu_community_card_desc);
            TextView mCommunityCardMore = (TextView) imageView.findViewById(R.id.fmu_community_card_go_more);

            // Declared final so that the anonymous 'more' listener can still read this card after
            // the method returns.
            final NetCommunityCard netCommunityCard = communityCardsList.get(position);

            if (!ExIs.getInstance().isEmpty(netCommunityCard.imageURL)) {
                SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(netCommunityCard.imageURL), mCommunityCardImage);
            }

            mCommunityCardTitle.setText(netCommunityCard.title);
            mCommunityCardDesc.setText(netCommunityCard.desc);

            // Clearing the listener drops any action from an earlier bind, so taps on the inner
            // card open nothing.
            mRlCommunityCard.setOnClickListener(null);
            // A tap on the page's outer layout closes the whole popup, not only the current page.
            mRlCommunityCardMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The link is hidden on every bind and shown again only for types other than 2, so
            // type 2 cards offer no navigation at all.
            mCommunityCardMore.setVisibility(View.GONE);

            if (netCommunityCard.type != 2) {
                mCommunityCardMore.setVisibility(View.VISIBLE);

                mCommunityCardMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only openType 1 to 4 navigate; any other value falls to the default and
                        // opens nothing, and the popup stays open.
                        switch (netCommunityCard.openType) {
                            case 1://问答
                                DetailPublicQuestionActivity.start(mActivity, "", netCommunityCard.contentId, "107");
                                break;
                            case 2://公告
                                DetailNoticeActivity.start(mActivity, netCommunityCard.contentId, "107");
                                break;
                            case 3://活动
                                // Builds the web URL by passing contentUrl to getGenerateUrl,
                                // together with the content id and the admin user's token under
                                // the keys giftActivityObjId and userObjId.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("giftActivityObjId", netCommunityCard.contentId);
                                params.put("userObjId", SSApplication.getInstance().getAdminUser().token);
                                String url = ExString.getInstance().getGenerateUrl(netCommunityCard.contentUrl, params);
                                WebActivity.start(mActivity, url, WebActivity.TYPE_URL, "107");
                                break;
                            case 4://专题
                                DetailSpecialActivity.start(mActivity, netCommunityCard.contentId, netCommunityCard.contentUrl, "107");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            return imageView;
        }

    }

    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Highlights the dot at the new position and resets all others. For example, selecting
         * page 1 of 3 leaves dot 1 pressed and dots 0 and 2 normal. The index is in range because
         * there is one dot per page.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.indicator_normal_pressed);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.indicator_normal);
                }
            }
        }
    }

}

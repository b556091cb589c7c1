/*
 * Shows a list of NetCommunityCard entries as swipeable cards inside a full-width PopupWindow,
 * with a row of dot indicators that follows the current page. The constructor inflates one page
 * view and one dot per card in list order, so page index, dot index and card index line up. The
 * pager adapter fills a page from its card when the ViewPager asks for it and wires the taps. The
 * card area and the 'more' link share clickListener, which reads the card from the view tag and
 * starts a screen chosen by openType. The close button dismisses the popup, and the page-change
 * listener moves the dot highlight to the selected page.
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
import com.selvoza.android.sixsixneighborhoods.net.SSMarketNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommunityCard;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FounderActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ScoreMarketInitActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSMarketUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The popup itself is the click listener for each page's close button and main layout, which is
 * why it implements View.OnClickListener.
 */
public class CommunityCardDialog extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;

    private ViewPager mViewPage;
    private List<View> views;
    /**
     * Holds the same page views as views, by index; the adapter reads only the list.
     */
    private View[] viewCommunity;

    /**
     * Source cards: pager position i renders communityCardsList.get(i). Its size is read in the
     * constructor, so it must not be null.
     */
    private List<NetCommunityCard> communityCardsList;

    private LinearLayout mViewPoints;
    private ImageView[] imageViews;
    /**
     * Holds only the most recently created dot while the constructor runs; every dot is kept in
     * imageViews.
     */
    private ImageView imageView;

    public CommunityCardDialog(Activity context, List<NetCommunityCard> list) {
        super(context);
        mActivity = context;
        communityCardsList = list;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_new_community_card_dialog, null);

        mViewPoints = (LinearLayout) view.findViewById(R.id.viewGroup);

        // One dot per card, so an empty list yields no dots and no pages.
        imageViews = new ImageView[communityCardsList.size()];
        for (int i = 0; i < communityCardsList.size(); i++) {
            //开始设置页面小圆点
            imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels and leave a gap on both sides of each dot.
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
            // Pages start with no card content; instantiateItem binds each one when the pager
            // shows it.
            viewCommunity[i] = inflater.inflate(R.layout.widget_community_card_dialog, null);
            views.add(viewCommunity[i]);
        }
        mViewPage.setAdapter(new CommunityCardAdapter(views));
        mViewPage.setCurrentItem(0);
        // Asks the pager to keep as many off-screen pages as there are cards, so pages are not
        // torn down and rebound while swiping.
        mViewPage.setOffscreenPageLimit(communityCardsList.size());
        mViewPage.setOnPageChangeListener(new CommunityCardDialog.NavigationPageChangeListener());

        this.setContentView(view);

        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Focusable lets the popup take key input. The transparent but non-null background and
        // setOutsideTouchable below let the PopupWindow close on a tap outside it or on the back
        // key.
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
     * when it is shown.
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
            // Detaches the page but keeps it in mListViews, so a later instantiateItem for this
            // position reuses the same view.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageView = mListViews.get(position);

            // A View can have only one parent, and addView throws if the reused page is still
            // attached somewhere else.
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
            View btnClose = imageView.findViewById(R.id.iv_community_card_close_btn);

            // The card index matches the page index because both lists were built from
            // communityCardsList in order.
            NetCommunityCard netCommunityCard = communityCardsList.get(position);

            // A card with an empty image URL skips loading and keeps whatever the layout's image
            // view already shows.
            if (!ExIs.getInstance().isEmpty(netCommunityCard.imageURL)) {
                SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(netCommunityCard.imageURL), mCommunityCardImage);
            }

            mCommunityCardTitle.setText(netCommunityCard.title);
            mCommunityCardDesc.setText(netCommunityCard.desc);

            // The card travels in the tag so that the shared clickListener can tell which card was
            // tapped.
            mRlCommunityCard.setTag(netCommunityCard);
            mRlCommunityCard.setOnClickListener(clickListener);
            // Taps here reach this popup's onClick, which has no case for this id, so they start
            // nothing.
            mRlCommunityCardMain.setOnClickListener(CommunityCardDialog.this);
            // The link is hidden on every bind and shown again only for types other than 2. A type
            // 2 card has no 'more' link, but its card area still opens its target.
            mCommunityCardMore.setVisibility(View.GONE);

            btnClose.setOnClickListener(CommunityCardDialog.this);

            if (netCommunityCard.type != 2) {
                mCommunityCardMore.setVisibility(View.VISIBLE);
                mCommunityCardMore.setTag(netCommunityCard);
                mCommunityCardMore.setOnClickListener(clickListener);
            }

            return imageView;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the close button id is handled; any other view routed here falls through.
        switch (v.getId()) {
            case R.id.iv_community_card_close_btn:
                dismiss();
                break;
        }
    }

    /**
     * Shared by each page's card area and 'more' link; the tapped view's tag must hold a
     * NetCommunityCard.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Runs on every tap before the openType switch, including taps whose openType matches
            // no case.
            SSClickUtil.clickEvent(mActivity, 41, "卡片");

            NetCommunityCard netCommunityCard = (NetCommunityCard) v.getTag();

            switch (netCommunityCard.openType) {
                case 1://问答
                    DetailPublicQuestionActivity.start(mActivity, "", netCommunityCard.contentId, "107");
                    break;
                case 2://公告
                    DetailNoticeActivity.start(mActivity, netCommunityCard.contentId, "107");
                    break;
                case 3://活动
                    // Builds the web URL for this case by passing contentUrl to getGenerateUrl,
                    // together with the content id and the admin user's token under the keys
                    // giftActivityObjId and userObjId.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("giftActivityObjId", netCommunityCard.contentId);
                    params.put("userObjId", SSApplication.getInstance().getAdminUser().token);
                    String url = ExString.getInstance().getGenerateUrl(netCommunityCard.contentUrl, params);
                    WebActivity.start(mActivity, url, WebActivity.TYPE_URL, "107");
                    break;
                case 4://专题
                    DetailSpecialActivity.start(mActivity, netCommunityCard.contentId, netCommunityCard.contentUrl, "107");
                    break;
                case 12://商品
                    String skipId = netCommunityCard.contentId;
                    // The goods detail URL combines the market helper's detail page path with the
                    // detail parameters built for this content id.
                    String urlDetail = ExString.getInstance().getGenerateUrl(SSMarketUtil.getGoodsDetailHtmlPath(), SSMarketNet.getInstance().getMarketDetailUrlParams(skipId, "107"));
                    MarketWebActivity.start(mActivity, urlDetail, MarketWebActivity.TYPE_URL, "107");
                    break;
                case 14://积分商城
                    ScoreMarketInitActivity.start(mActivity);
                    break;
                case 16://发明礼包
                    InventingGiftActivity.start(mActivity, "107");
                    break;
                case 18://创始人
                    FounderActivity.start(mActivity);
                    break;
                // An unknown openType opens nothing.
                default:
                    break;
            }
        }
    };

    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Highlights the dot at the new position and resets every other dot. For example,
         * selecting page 2 of 4 leaves dot 2 pressed and dots 0, 1 and 3 normal. The index is in
         * range because there is one dot per page.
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

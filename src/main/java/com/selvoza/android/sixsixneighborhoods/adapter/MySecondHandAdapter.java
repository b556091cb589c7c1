/*
 * Renders second-hand goods listings, one row per NetGoodsItem. A single listener given at
 * construction is shared by the header, resend, deal and more controls, each tagged with the row's
 * item. getView fills title, two prices with a smaller prefix, counters and release time. It then
 * lays out pictures: one as a square of about half the screen width, or a grid of 2 columns for 2
 * or 4 pictures and 3 otherwise, fed by a new QListImageAdapter. Sold items show a sold icon and
 * have deal and more disabled. The caller's list is held by reference, so rows follow whatever
 * that list holds.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.widget.SeeGridView;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetGoodsItem;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;

import java.util.ArrayList;

public class MySecondHandAdapter extends BaseAdapter {

    private static final String TAG = MySecondHandAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * A null list gives zero rows through getCount, so getView and getItem are not reached for it.
     */
    private ArrayList<NetGoodsItem> mAllList;

    /**
     * Receives clicks from the header, resend, deal and more views; the clicked view's tag is the
     * row's NetGoodsItem.
     */
    private View.OnClickListener mListener;

    public MySecondHandAdapter(Context context, ArrayList<NetGoodsItem> list,
                               View.OnClickListener listener) {
        this.mContext = context;
        this.mAllList = list;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mAllList == null ? 0 : mAllList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAllList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_second_hand,
                                       null);
        }
        View headerContainer = ExAndroid.getInstance(null).getViewHolder(convertView, R.id.rl_header_container);
        TextView title = (TextView) ExAndroid.getInstance(null).getViewHolder(
                                 convertView, R.id.tv_second_hand_title);
        RelativeLayout rlImages = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ll_images);
        SeeGridView sgvImages = (SeeGridView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.sgv_images);
        ImageView ivImageOne = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iv_one_image);
        TextView newPrice = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_second_hand_new_price);
        TextView originalPrice = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_second_hand_original_price);
        TextView collectNum = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_second_hand_collect_num);
        TextView commentNum = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_second_hand_comment_num);
        TextView scanNum = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_second_hand_scan_num);
        TextView time = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_second_hand_time);
        View control = ExAndroid.getInstance(null).getViewHolder(convertView, R.id.ll_second_hand_controller);
        TextView resendBtn = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_goods_resend);
        View resendContainer = ExAndroid.getInstance(null).getViewHolder(convertView, R.id.rl_goods_resend_container);
        TextView dealBtn = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_goods_resend_gotta_deal);
        TextView moreBtn = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_goods_resend_more);
        View soldIcon = ExAndroid.getInstance(null).getViewHolder(convertView, R.id.iv_sold_icon);
        final NetGoodsItem item = mAllList.get(position);
        headerContainer.setTag(item);
        headerContainer.setOnClickListener(mListener);
        // Only itemType 2 hides the resend container; every other value shows it.
        resendContainer.setVisibility(item.itemType == 2 ? View.GONE :View.VISIBLE);
        title.setText(item.title);
        // The prefix string from resources is drawn at 12sp converted to pixels, while the price
        // keeps the TextView's own size. For a one-character prefix and presentPrice 35, the span
        // covers index 0 to 1 and "35" stays full size.
        String str = mContext.getString(R.string.rmb_cny_char);
        SpannableString span = new SpannableString(str + item.presentPrice);
        span.setSpan(new AbsoluteSizeSpan(ExConvert.getInstance().getSp2Px(mContext, 12)),
                     0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newPrice.setText(span);
        // Same sizing rule for the original-price label, spanning exactly its length.
        str = mContext.getString(R.string.original_price_colon);
        span = new SpannableString(str + item.originalPrice);
        span.setSpan(new AbsoluteSizeSpan(ExConvert.getInstance().getSp2Px(mContext, 12)),
                     0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalPrice.setText(span);
        // String.valueOf makes the counts text; an int passed straight to setText would be read as
        // a string resource id.
        collectNum.setText(String.valueOf(item.collectionNum));
        commentNum.setText(String.valueOf(item.replyCount));
        scanNum.setText(String.valueOf(item.browner));
        time.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.releaseDate));

        if (!ExIs.getInstance().isEmpty(item.images)) {
            rlImages.setVisibility(View.VISIBLE);
            // The cast requires an Activity context whenever an item has pictures.
            int resolutionWidth = ExDevice.getInstance().getResolutionWidth((Activity) mContext);
            if (item.images.size() == 1) {
                ivImageOne.setVisibility(View.VISIBLE);
                sgvImages.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivImageOne.getLayoutParams();
                // Side length is (screen width − 20dp) / 2. At 1080px wide and density 3 that is
                // (1080 − 60) / 2 = 510px square.
                int padding = (resolutionWidth - ExConvert.getInstance().getDip2Px(mContext, 20)) / 2;
                params.width = padding;
                params.height = padding;
                // A plain background color is shown first, so a reused row doesn't flash the
                // previous item's picture while the new one loads.
                ivImageOne.setImageResource(R.color.ss_image_bg);
                SSImageUtil.getInstance().displayImageByNoMem(SSImageUtil.getInstance().getImageMiddle(item.images.get(0).imageURL), ivImageOne);
                // Opens the image viewer at index 0 with a one-element list holding the full
                // imageURL.
                ivImageOne.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> imageList = new ArrayList<String>();
                        imageList.add(item.images.get(0).imageURL);
                        DetailImageActivity.start((Activity) mContext, 0, imageList);
                    }
                });
            } else {
                sgvImages.setVisibility(View.VISIBLE);
                ivImageOne.setVisibility(View.GONE);
                int padding;
                // With 2 or 4 pictures the grid is 2 columns wide at 2/3 of (screen − 26dp):
                // 1080px at density 3 gives (1080 − 78) × 2 / 3 = 668px. Other counts get 3
                // columns at screen − 20dp, here 1020px.
                if (item.images.size() == 4
                    || item.images.size() == 2) {
                    sgvImages.setNumColumns(2);
                    ViewGroup.LayoutParams params = sgvImages.getLayoutParams();
                    padding = resolutionWidth - ExConvert.getInstance().getDip2Px(
                                  mContext, 26);
                    params.width = 2 * padding / 3;
                    sgvImages.setLayoutParams(params);
                } else {
                    sgvImages.setNumColumns(3);
                    ViewGroup.LayoutParams params = sgvImages.getLayoutParams();
                    params.width = resolutionWidth - ExConvert.getInstance().getDip2Px(mContext, 20);
                    sgvImages.setLayoutParams(params);
                }
                // A fresh image adapter is made on each bind, so the grid always reflects this
                // row's pictures.
                QListImageAdapter adapter = new QListImageAdapter(mContext,
                        item.images);
                sgvImages.setAdapter(adapter);
            }
        } else {
            sgvImages.setVisibility(View.GONE);
            ivImageOne.setVisibility(View.GONE);
            // INVISIBLE keeps the picture area's space, so rows without pictures keep the same
            // height.
            rlImages.setVisibility(View.INVISIBLE);
        }
        dealBtn.setTag(item);
        moreBtn.setTag(item);
        // Only dealStatus 1 marks the item sold. The deal and more listeners are removed as well
        // as disabled, and the tags set above stay in place.
        if (item.dealStatus == 1) {
            soldIcon.setVisibility(View.VISIBLE);
            dealBtn.setEnabled(false);
            dealBtn.setOnClickListener(null);
            moreBtn.setEnabled(false);
            moreBtn.setOnClickListener(null);
        } else {
            dealBtn.setEnabled(true);
            dealBtn.setOnClickListener(mListener);
            soldIcon.setVisibility(View.GONE);
            moreBtn.setEnabled(true);
            moreBtn.setOnClickListener(mListener);
        }
        // The controller row and the resend button are shown and wired for every item, sold or
        // not.
        control.setVisibility(View.VISIBLE);
        resendBtn.setTag(item);
        resendBtn.setOnClickListener(mListener);
        return convertView;
    }

}

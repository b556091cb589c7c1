/*
 * Fills a list of collected second-hand goods. Each row shows the goods' first image, title,
 * present and original prices, the creator's avatar, nickname and friendly creation time, and an
 * icon that depends on the deal status. The collect icon carries its NetCollectGoodsItem as a tag
 * and sends clicks to the listener given to the constructor, so the caller decides what a tap
 * does.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCollectGoodsItem;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;

import java.util.ArrayList;

public class CollectSecondHandAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NetCollectGoodsItem> mAllList = new ArrayList<NetCollectGoodsItem>();
    private View.OnClickListener mClickListener;

    public CollectSecondHandAdapter(Context context, ArrayList<NetCollectGoodsItem> list,
            View.OnClickListener listener) {
        this.mContext = context;
        // The caller's list is kept by reference, so changes to it show after a refresh, and a
        // null list counts as empty in getCount.
        this.mAllList = list;
        this.mClickListener = listener;
    }

    @Override
    public int getCount() {
        return mAllList == null ? 0 : mAllList.size();
    }

    @Override
    public NetCollectGoodsItem getItem(int position) {
        return mAllList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_collect_second_hand, null);
        }

        // Child views are fetched by id from the row on every call, whether the row was just
        // inflated or recycled.
        ImageView ivImage = (ImageView) ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.iv_item_collect_sh_image);
        TextView tvTitle = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.tv_item_collect_sh_title);
        TextView tvPresentPrice = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.tv_second_hand_new_price);
        TextView tvOriginalPrice = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.tv_second_hand_original_price);

        CircleImageView civHeadIcon = (CircleImageView) ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.iv_collect_sh_head_icon);
        TextView tvNickName = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.iv_collect_sh_head_nickname);
        TextView tvCreadtedby = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.iv_collect_sh_head_create_date);
        ImageView ivCollectbtn = (ImageView) ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.iv_collect_sh_collect_icon);
        ImageView ivItemCollectShSoleIcon = (ImageView) ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.iv_item_collect_sh_sole_icon);

        NetCollectGoodsItem item = mAllList.get(position);
        tvTitle.setText(item.goods.title);
        // With no images the drawable is cleared, so a recycled row does not keep the previous
        // item's picture.
        if (!ExIs.getInstance().isEmpty(item.goods.images)) {
            SSImageUtil.getInstance().displayImageUserByOptionsAndSize(item.goods.images.get(0).imageURL, ivImage);
        } else {
            ivImage.setImageDrawable(null);
        }

        String str = mContext.getString(R.string.rmb_cny_char);
        // The rmb_cny_char label is put before the price, and only that label is drawn at 14sp in
        // pixels, since the span covers indexes 0 to str.length(). If the label were one character
        // long, price 25 would give that character then "25", with the span on index 0 only.
        SpannableString ss = new SpannableString(str + String.valueOf(item.goods.presentPrice));
        ss.setSpan(new AbsoluteSizeSpan(ExConvert.getInstance().getSp2Px(mContext, 14)), 0, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPresentPrice.setText(ss);

        // The original price follows the same pattern, with the original_price_colon label as the
        // smaller prefix.
        str = mContext.getString(R.string.original_price_colon);
        ss = new SpannableString(str + String.valueOf(item.goods.originalPrice));
        ss.setSpan(new AbsoluteSizeSpan(ExConvert.getInstance().getSp2Px(mContext, 14)), 0, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvOriginalPrice.setText(ss);

        // The avatar is cleared the same way when the creator has no images, so recycled rows do
        // not show a stale face.
        if (!ExIs.getInstance().isEmpty(item.goods.createdBy.images)) {
            SSImageUtil.getInstance().displayImageUserByOptionsAndSize(item.goods.createdBy.images.get(0).imageURL,
                    civHeadIcon);
        } else {
            civHeadIcon.setImageDrawable(null);
        }
        tvNickName.setText(item.goods.createdBy.nickName);
        tvCreadtedby.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.goods.dateCreated));
        
        // Only a deal status of 1 shows the icon; any other value hides it, which also resets a
        // recycled row.
        if (item.goods.dealStatus == 1) {
            ivItemCollectShSoleIcon.setVisibility(View.VISIBLE);
        } else {
            ivItemCollectShSoleIcon.setVisibility(View.GONE);
            
        }

        // The whole item goes into the tag so the shared listener can tell which row's icon was
        // tapped.
        ivCollectbtn.setTag(item);
        ivCollectbtn.setOnClickListener(mClickListener);
        return convertView;
    }
}

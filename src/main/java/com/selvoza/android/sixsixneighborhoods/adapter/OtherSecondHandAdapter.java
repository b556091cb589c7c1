/*
 * Renders second-hand goods listings as rows. Each row shows the title, the current and original
 * prices with a smaller prefix, counts of collections, comments and views, the release time, a
 * sold badge, and an image area whose layout depends on how many images the listing has. The list
 * reference and the header click listener come from the constructor, and each item is put in its
 * header's tag so one shared listener can tell which listing was tapped. A single image is shown
 * as a square half the screen width and opens the full-image screen when tapped. Several images go
 * into a grid backed by its own QListImageAdapter.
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

public class OtherSecondHandAdapter extends BaseAdapter {

    private static final String TAG = OtherSecondHandAdapter.class.getSimpleName();

    private View.OnClickListener mListener;
    private Context mContext;

    /**
     * Caller's list, kept by reference; a null list gives zero rows.
     */
    private ArrayList<NetGoodsItem> mAllList;

    public OtherSecondHandAdapter(Context context, ArrayList<NetGoodsItem> arrayList,
                                  View.OnClickListener listener) {
        this.mContext = context;
        this.mAllList = arrayList;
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
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_second_hand, null);
        }

        View rlHeader = ExAndroid.getInstance(null)
                .getViewHolder(convertView, R.id.rl_header_container);
        TextView tvTitle = ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.tv_second_hand_title);
        RelativeLayout rlImages = ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.ll_images);
        SeeGridView gvImages = ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.sgv_images);
        ImageView ivImage = ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.iv_one_image);
        TextView tvNewPrice = ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.tv_second_hand_new_price);
        TextView tvOldPrice = ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.tv_second_hand_original_price);
        TextView tvCollectionNum = ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.tv_second_hand_collect_num);
        TextView tvCommentNum = ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.tv_second_hand_comment_num);
        TextView tvScanNum = ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.tv_second_hand_scan_num);
        TextView tvTime = ExAndroid.getInstance(null).getViewHolder(convertView,
                R.id.tv_second_hand_time);
        View ivSoldOut = ExAndroid.getInstance(null).getViewHolder(convertView, R.id.iv_sold_icon);

        final NetGoodsItem item = mAllList.get(position);
        rlHeader.setTag(item);
        rlHeader.setOnClickListener(mListener);
        tvTitle.setText(item.title);

        // The price text is the currency-symbol string followed by presentPrice. Only the symbol's
        // characters get a 12sp absolute size, so the number keeps the TextView's own size. For
        // example, a one-character symbol gives a span over [0, 1).
        String strNewPrice = mContext.getString(R.string.rmb_cny_char) + item.presentPrice;
        SpannableString strSp = new SpannableString(strNewPrice);
        int len = mContext.getString(R.string.rmb_cny_char).length();
        int sizeNormal = ExConvert.getInstance().getSp2Px(mContext, 12);
        AbsoluteSizeSpan spSpan = new AbsoluteSizeSpan(sizeNormal);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the prefix out of the
        // smaller size.
        strSp.setSpan(spSpan, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNewPrice.setText(strSp);

        // Same treatment for the original price: only the label prefix is set to 12sp.
        String strOldPrice = mContext.getString(R.string.original_price_colon) + item.originalPrice;
        SpannableString strOldSp = new SpannableString(strOldPrice);
        int oldLen = mContext.getString(R.string.original_price_colon).length();

        int spSize = ExConvert.getInstance().getSp2Px(mContext, 12);
        AbsoluteSizeSpan oldSizeSpan = new AbsoluteSizeSpan(spSize);
        strOldSp.setSpan(oldSizeSpan, 0, oldLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvOldPrice.setText(strOldSp);
        tvCollectionNum.setText(String.valueOf(item.collectionNum));
        tvCommentNum.setText(String.valueOf(item.replyCount));
        tvScanNum.setText(String.valueOf(item.browner));
        tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.releaseDate));
        if (!ExIs.getInstance().isEmpty(item.images)) {
            rlImages.setVisibility(View.VISIBLE);
            // Screen width in pixels, used to size the image area below; the cast requires
            // mContext to be an Activity.
            int width = ExDevice.getInstance().getResolutionWidth((Activity) mContext);

            if (item.images.size() == 1) {
                ivImage.setVisibility(View.VISIBLE);
                gvImages.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) ivImage.getLayoutParams();

                // The square side is half of the screen width minus 20dp. For example, on a
                // 1080px-wide screen at density 3, 20dp is 60px, giving (1080 - 60) / 2 = 510px.
                int grid_x = ExConvert.getInstance().getDip2Px(mContext, 20);
                int gridWidth = (width - grid_x) / 2;
                layoutParams.width = gridWidth;
                layoutParams.height = gridWidth;

                // Shows the placeholder colour first so a recycled row does not flash the previous
                // listing's picture while the new one loads.
                ivImage.setImageResource(R.color.ss_image_bg);
                SSImageUtil.getInstance().displayImageByNoMem(SSImageUtil.getInstance()
                        .getImageMiddle(item.images.get(0).imageURL), ivImage);

                // A new listener is made on each bind and captures this item, so a recycled row
                // opens its current image; the viewer starts at index 0 of a one-element list.
                ivImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArrayList<String> images = new ArrayList<String>();
                        images.add(item.images.get(0).imageURL);
                        DetailImageActivity.start((Activity) mContext, 0,
                                images);
                    }
                });
            } else {
                gvImages.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.GONE);

                // Two or four images use two columns at two-thirds of the width minus 26dp,
                // forming a 1x2 or 2x2 block. For example, at 1080px and density 3: (1080 - 78) *
                // 2 / 3 = 668px.
                if ((item.images.size() == 4) || (item.images.size() == 2)) {
                    gvImages.setNumColumns(2);
                    ViewGroup.LayoutParams layoutParams = gvImages.getLayoutParams();

                    int grid_x = ExConvert.getInstance().getDip2Px(mContext, 26);
                    int gridWidth = (width - grid_x) * 2 / 3;
                    layoutParams.width = gridWidth;
                    gvImages.setLayoutParams(layoutParams);
                } else {
                    // Every other count of two or more (3, 5, 6 …) uses three columns spanning the
                    // width minus 20dp.
                    gvImages.setNumColumns(3);

                    ViewGroup.LayoutParams layoutParams = gvImages.getLayoutParams();

                    int dip = ExConvert.getInstance().getDip2Px(mContext, 20);

                    layoutParams.width = width - dip;
                    gvImages.setLayoutParams(layoutParams);
                }

                // A fresh grid adapter is built on every bind from this listing's images.
                QListImageAdapter adapter = new QListImageAdapter(mContext, item.images);
                gvImages.setAdapter(adapter);
            }
        } else {
            gvImages.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps the image area's layout space reserved when there are
            // no images.
            rlImages.setVisibility(View.INVISIBLE);
        }

        // Only a dealStatus of 1 shows the sold badge; any other value hides it, which also clears
        // a badge left over on a recycled row.
        if (item.dealStatus == 1) {
            ivSoldOut.setVisibility(View.VISIBLE);
        } else {
            ivSoldOut.setVisibility(View.GONE);
        }

        return convertView;
    }
}

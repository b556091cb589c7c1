/*
 * Grid adapter that shows one image per cell at a middle size. Tapping a cell opens
 * DetailImageActivity with every image URL and the tapped index. It keeps the list reference
 * passed to the constructor, shows zero cells for a null list, and needs an Activity as its
 * context for the tap.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetImage;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片九宫格adapter，点击图片打开大图浏览（context 需为 Activity）
 */
public class QListImageAdapter extends BaseAdapter {

    public static final String TAG = QListImageAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Context mContext;
    private List<NetImage> mImages;

    public QListImageAdapter(Context context, List<NetImage> images) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mImages = images;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_qlist_image_gridview, null);
        }
        ImageView ivImage = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iqig_iv_image);
        NetImage item = mImages.get(position);
        // 先显示底色，防止复用时显示上一张图
        ivImage.setImageResource(R.color.ss_image_bg);
        SSImageUtil.getInstance().displayImageByNoMem(
                SSImageUtil.getInstance().getImageMiddle(item.imageURL), ivImage);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URLs are collected at tap time, so the viewer gets the list as it is then;
                // position indexes into that same order.
                ArrayList<String> urls = new ArrayList<String>();
                for (NetImage image : mImages) {
                    urls.add(image.imageURL);
                }
                // The cast requires an Activity context; any other Context type throws
                // ClassCastException here.
                DetailImageActivity.start((Activity) mContext, position, urls);
            }
        });
        return convertView;
    }
}

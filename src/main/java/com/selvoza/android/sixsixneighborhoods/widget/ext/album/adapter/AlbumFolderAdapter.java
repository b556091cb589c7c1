/*
 * Adapter for the album folder grid. setDatas supplies the buckets and redraws. getView shows each
 * bucket's name, image count and its first image as the cover, and a click hands the bucket name
 * and image list to AlbumActivity.switchAlbumFragment. A click does nothing unless the context is
 * an AlbumActivity.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.AlbumActivity;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageBucket;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import java.util.List;

/**
 * @description 相册文件夹：封面（第一张图）、名称和图片数，点击进入该文件夹的图片
 */
public class AlbumFolderAdapter extends BaseAdapter {
	private final static String TAG = "AlbumFolderAdapter";
	private Context mContext;
	/**
	 * This is the list passed to setDatas, held as given, and stays null until then. getCount and
	 * getItem treat null as an empty list.
	 */
	private List<ImageBucket> mBuckets;

	static class ViewHolder {
		public ImageView imageView;
		public TextView tvName;
		public TextView tvCount;
	}

	/**
	 * context 需为 AlbumActivity
	 */
	public AlbumFolderAdapter(Context context) {
		mContext = context;
	}

	public void setDatas(List<ImageBucket> buckets) {
		mBuckets = buckets;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mBuckets == null) ? 0 : mBuckets.size();
	}

	@Override
	public Object getItem(int position) {
		return (mBuckets == null) ? null : mBuckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The row is inflated with parent but not attached, and the ViewHolder saves the
			// findViewById lookups when a view is reused.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_item_folder_gridview, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.aifg_iv_cover);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.aifg_tv_name);
			viewHolder.tvCount = (TextView) convertView.findViewById(R.id.aifg_tv_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ImageBucket bucket = mBuckets.get(position);
		viewHolder.tvName.setText(bucket.bucketName);
		viewHolder.tvCount.setText(String.valueOf(bucket.count));
		// 封面为文件夹中的第一张图
		if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
			final ImageItem cover = bucket.imageList.get(0);
			// The cover is loaded asynchronously at size 240. The callback gets the ImageView the
			// request was made for, which may have been reused for another row by then.
			FileUtils.showImageItem(cover, viewHolder.imageView, 240, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					// The view is rotated by the angle SSImageUtil.readPictureDegree reports for
					// the cover file, before the bitmap is set.
					iv.setRotation(SSImageUtil.readPictureDegree(cover.imagePath));
					iv.setImageBitmap(bm);
				}
			});
		} else {
			// For a folder with no images, the colour resource is shown so a reused view does not
			// keep another folder's cover.
			viewHolder.imageView.setImageResource(R.color.ss_image_bg);
		}
		// The listener is set again on every bind so that it captures the bucket now shown, not
		// one from an earlier use of the view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext instanceof AlbumActivity && bucket.imageList != null) {
					((AlbumActivity) mContext).switchAlbumFragment(bucket.bucketName, bucket.imageList);
				}
			}
		});
		return convertView;
	}

}

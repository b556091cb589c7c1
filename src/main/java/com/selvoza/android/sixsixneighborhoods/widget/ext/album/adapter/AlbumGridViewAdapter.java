/*
 * Builds grid cells for album images and tracks which images are selected, up to a maximum. Each
 * cell loads its thumbnail asynchronously, rotated by the angle read from the image file, and
 * shows a checked or unchecked toggle. A tap adds or removes the item in the selected list and
 * reports the new count to the listener. The lists are held by reference, so setDatas must be
 * called before the grid asks for views. setMaxNum must be called before the first tap, or every
 * selection is refused.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext.album.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.listener.OnImageNumChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 相册图片 
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private final static String TAG = "AlbumGridViewAdapter";
	private Context mContext;
	private List<ImageItem> mImageItems;
	/**
	 * Replaced by whatever list setDatas or the four-argument constructor supplies.
	 */
	private List<ImageItem> mSelectedImageItems = new ArrayList<ImageItem>();
	private OnImageNumChangedListener mListener;
	/**
	 * Stays 0 unless setMaxNum is called, and with 0 every attempt to check an image is refused.
	 */
	private int mMaxNum;

	static class ViewHolder {
		public ImageView imageView;
		public ToggleButton toggleButton;
		public Button choosetoggle;
	}

	public AlbumGridViewAdapter(Context context) {
		mContext = context;
	}
	
	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> imageItems, ArrayList<ImageItem> selectedImageItems, OnImageNumChangedListener listener) {
		this(context);
		mContext = context;
		mListener = listener;
		mImageItems = imageItems;
		mSelectedImageItems = selectedImageItems;
	}

	public void setMaxNum(int max) {
		mMaxNum = max;
	}

	public void setListener(OnImageNumChangedListener listener) {
		mListener = listener;
	}

	public void setDatas(List<ImageItem> imageItems, List<ImageItem> selectedImageItems) {
		mImageItems = imageItems;
		mSelectedImageItems = selectedImageItems;
	}

	@Override
	public int getCount() {
		return (mImageItems == null) ? 0 : mImageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return (mImageItems == null) ? null : mImageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled cells reuse the views found once and stored in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_plugin_camera_select_imageview, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			viewHolder.choosetoggle = (Button) convertView.findViewById(R.id.choosedbt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ImageItem item = mImageItems.get(position);
		// The callback rotates the view by the degree read from the image's path, then sets the
		// loaded bitmap.
		FileUtils.showImageItem(item,viewHolder.imageView, 240, new BitmapAjaxCallback(){
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				int degree=SSImageUtil.readPictureDegree(item.imagePath);
				iv.setRotation(degree);
				iv.setImageBitmap(bm);
			}
		});
		// 已经选择过的图片，显示出选择过的效果
		if (mSelectedImageItems.contains(item)) {
			viewHolder.toggleButton.setChecked(true);
			viewHolder.choosetoggle.setBackgroundResource(R.drawable.plugin_camera_choosed1);
		} else {
			viewHolder.toggleButton.setChecked(false);
			viewHolder.choosetoggle.setBackgroundResource(R.drawable.plugin_camera_choosed2);
		}
		// Copied to a final local so the click listener can reach this cell's views.
		final ViewHolder holder = viewHolder;
		viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the toggle has already flipped, so this is the new
				// state the user asked for.
				boolean isChecked = holder.toggleButton.isChecked();
				if (isChecked) {
					// With a maximum of 9 and 9 already chosen, a 10th tap shows a toast, unchecks
					// the toggle and returns without notifying the listener.
					if (mSelectedImageItems.size() >= mMaxNum) {
						// The context is cast to Activity here, so this adapter must be built with
						// an Activity.
						SSToastUtil.getInstance().showRedOnTop((Activity) mContext, R.string.only_choose_num);
						holder.toggleButton.setChecked(false);
						holder.choosetoggle.setBackgroundResource(R.drawable.plugin_camera_choosed2);
						return;
					}
					// This guard prevents the same item from being added twice.
					if (!mSelectedImageItems.contains(item)) {
						mSelectedImageItems.add(item);
					}
					holder.choosetoggle.setBackgroundResource(R.drawable.plugin_camera_choosed1);

				} else {
					// Removal uses equals, so this is harmless if the item was never selected.
					mSelectedImageItems.remove(item);
					holder.choosetoggle.setBackgroundResource(R.drawable.plugin_camera_choosed2);
				}
				// This runs only after a successful add or remove and passes the count after the
				// change.
				if (mListener != null) {
					mListener.onNumChanged(mSelectedImageItems.size());
				}
			}
		});
		return convertView;
	}

}

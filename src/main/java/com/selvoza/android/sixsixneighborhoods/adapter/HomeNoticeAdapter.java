/*
 * Shows home-page notices with a title, creation time and banner image, and opens the notice
 * detail screen when a row is tapped. It works in place on the list passed to the constructor:
 * setData removes and appends items on that same list. The context must be an Activity, because
 * getView casts it to read the screen width and to start the detail screen.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeNotice;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;

import java.util.List;

public class HomeNoticeAdapter extends BaseAdapter {
	public static final String TAG = HomeNoticeAdapter.class.getSimpleName();

	private LayoutInflater mInflater;
	/**
	 * A raw list; every element must be a NetHomeNotice, or the cast in getView fails.
	 */
	private List mList;
	private Context mContext;

	public HomeNoticeAdapter(Context context, List pList) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.mList = pList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_ahln_notice_listview,
					null);
		}

		final NetHomeNotice item = (NetHomeNotice) mList.get(position);

		TextView tvTitle = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.ianl_tv_title);
		TextView tvTime = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.ianl_tv_time);
		ImageView ivImage = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.ianl_iv_image);

		tvTitle.setText(item.title);
		tvTime.setText(SSExtUtil.getInstance().getLocalTimeFromUTC(item.dateCreated));
		ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
		// The image height is half of the screen width minus 40dp. For example, a screen 1080 px
		// wide at density 3 gives (1080 - 120) / 2 = 480 px.
		lp.height = (ExDevice.getInstance().getResolutionWidth((Activity) mContext)- ExConvert.getInstance().getDip2Px(mContext, 40f)) / 2;
		ivImage.setLayoutParams(lp);
		// A placeholder colour is set before loading, so a recycled row does not show the previous
		// notice's image in the meantime.
		ivImage.setImageResource(R.color.ss_image_bg);
		SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageOfNoticeList(item.imageURL),ivImage);

		// A new listener is made on each bind so it captures this row's item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailNoticeActivity.start((Activity) mContext,item.objId,"902");
			}
		});

		return convertView;
	}

	/**
	 * 设置数据
	 * @param removeList
	 * @param list
	 */
	public void setData(List removeList,List list){
		// Removal matches items with equals; the new items are then appended at the end.
		if(!ExIs.getInstance().isEmpty(removeList)){
			mList.removeAll(removeList);
		}
		setData(list);
	}

	public void setData(List list){
		// A null or empty list adds nothing. Neither overload calls notifyDataSetChanged, so the
		// caller must do so after updating.
		if(!ExIs.getInstance().isEmpty(list)){
			mList.addAll(list);
		}
	}
}
